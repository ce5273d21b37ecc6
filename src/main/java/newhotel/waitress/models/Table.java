/*
 * Dining table stored in "tables", holding its saloon, capacity, shape type, grid position, size,
 * type label and occupied flag. CreateFromJSON fills only Id, Description, saloon and capacity
 * from "MaxPaxs". It sets type, row, column, width and height to 0, the label to "", and Taken to
 * 0. Saloon holds the hash code of the "SaloonId" UUID. This is the same derivation
 * Saloon.CreateFromJSON uses for a saloon's Id, so the two match.
 */
package newhotel.waitress.models;

import android.content.ContentValues;
import android.graphics.Paint;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Table extends Model {
	public final static String FSaloon="Saloon";
	public final static String FRow="Row";
	public final static String FColumn="Column";
	public final static String FType="Type";			
	public final static String FPaxs="Paxs";
	public final static String FWidth="Width";
	public final static String FHeight="Height";
	public final static String FTypeDesc="TypeDesc";
	public final static String FTaken="Taken";
		
	public int Paxs;
	public short Row;
	public short Column;
	public int Type; //mesa quadrada, redonda, oval
	public short Width;
	public short Height;
	public String TypeDesc;
	public int Saloon;
	public int Taken;
	
	/**
	 * Created only by the full constructor; a Table built with the no-argument constructor has a
	 * null paint.
	 */
	Paint paint;
	
	public Table(int Id,
								MyUUID Global_Id,
								String Description,
								int saloon,
								int Paxs,
								int Type,
								short Row,
								short Column,
								short Width,
								short Height,
								String TypeDesc,
								int taken,
								MyDateTime LastModified) {
		super(Id, Global_Id, Description, LastModified);
		Saloon=saloon;
		this.Paxs=Paxs;
		this.Type=Type;
		this.Row=Row;
		this.Column=Column;
		this.Width=Width;
		this.Height=Height;
		this.TypeDesc=TypeDesc;		
		this.Taken=taken;
		paint = new Paint(); 
	}

	public Table(){
		super();
	}
	
	@Override
	public ContentValues GetContentValue() {
		// Row, Column, Width and Height are shorts, so they are stored as short values.
		ContentValues map=super.GetContentValue();
		map.put(Table.FSaloon,Saloon);
		map.put(Table.FPaxs,Paxs);
		map.put(Table.FType,Type);
		map.put(Table.FRow,Row);
		map.put(Table.FColumn,Column);
		map.put(Table.FWidth,Width);
		map.put(Table.FHeight,Height);
		map.put(Table.FTypeDesc,TypeDesc);
		map.put(Table.FTaken,Taken);
		
		return map;
	}
	
	@Override
	public String GetTableName() {
		return "tables";
	}
	@Override
	public  Table CreateFromJSON(String JSON) throws JSONException
	{
		JSONObject j=new JSONObject(JSON);		
		// Both ints come from UUID hash codes, matching how Table and Saloon Ids are derived
		// elsewhere.
		int tableId = new MyUUID(j.getString("Id")).getHashCode();
		int salonId = new MyUUID(j.getString("SaloonId")).getHashCode();
		
		//todo buscar las mesas ocupadas
		int taken = 0;
		
		// Every table from JSON starts unoccupied, with zero position and size.
		Table t=new Table(tableId
				,new MyUUID(j.getString("Id"))
				,j.getString("Description")				
				,salonId
				,j.getInt("MaxPaxs")
				,0 // todo posibilidad de tipos de mesa
				,(short)0 
				,(short)0
				,(short)0				
				,(short)0
				,""
				,taken
				,new MyDateTime());			
		return t;
	}
}
