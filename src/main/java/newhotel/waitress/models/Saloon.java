/*
 * Dining-room model stored in "saloons", built from JSON using only its Id and Description.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Saloon extends Model {
	public final static String FRows="Rows";
	public final static String FColumns="Columns";
	
	public Saloon(int Id, MyUUID Global_Id,String Description, MyDateTime LastModified) {
		super(Id, Global_Id, Description, LastModified);
	}

	@Override
	public Saloon CreateFromJSON(String JSON) throws JSONException {
		// If parsing fails, j stays an empty object, so the next getString("Id") throws a
		// JSONException in place of the parse error.
		JSONObject j=new JSONObject();
		try
		{
			j= new JSONObject(JSON);
		}catch(Exception ex){}
		
		Saloon s=new Saloon(new MyUUID(j.getString("Id")).getHashCode(),new MyUUID(j.getString("Id")),j.getString("Description"),new MyDateTime());
		return s;
	}
	
	public Saloon(){
		super();
	}
	@Override
	public String GetTableName() {
		return "saloons";
			
	}
	@Override
	public ContentValues GetContentValue()
	{
		ContentValues map=super.GetContentValue();
		
		// The grid is always written as 10 by 10, whatever the object holds.
		map.put(Saloon.FColumns,10);
		map.put(Saloon.FRows,10);
		return map;
	}

}
