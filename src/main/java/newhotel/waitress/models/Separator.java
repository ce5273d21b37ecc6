/*
 * Menu separator with a sort order, stored in "separators" with the order under the column
 * "Orden". It can be built from the full constructor, from the JSON-string constructor or through
 * CreateFromJSON. The latter two read the same "Id", "Description" and "Order" keys.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Separator extends Model {
	final public static String FId="Id";
	final public static String FDescription="Description";
	final public static String FOrder="Orden";
	public long Order;
	
	public Separator(int Id, MyUUID guid,String Description, long Order, MyDateTime LastModified) {
		super(Id, guid,Description, LastModified);
		this.Order=Order;
	}
	
	/**
	 * Passes the raw JSON to the base constructor, then overwrites Id, Description, Order and
	 * LastModified. Any failure is swallowed, so fields set before the failing key keep their new
	 * values. Global_Id is not assigned by this constructor.
	 */
	public Separator(String jsonSeparator) throws JSONException {
		super(jsonSeparator);
		
		JSONObject j= new JSONObject();
		try
		{
			j= new JSONObject(jsonSeparator);
			Id=new MyUUID(j.getString("Id")).getHashCode();
			Description=j.getString("Description");
			Order=j.getLong("Order");
			LastModified=new MyDateTime();
		}catch(Exception ex){}
	}

	public Separator(){
		super();
	}

	@Override
	public ContentValues GetContentValue() {
		
		ContentValues map = super.GetContentValue();
		// Order is a long and is stored under "Orden", not "Order".
		map.put(FOrder, Order);
		return map;
		
	}

	@Override
	public Separator CreateFromJSON(String JSON) throws JSONException {
		// On a parse failure j stays empty, and the getString("Id") below throws JSONException.
		JSONObject j= new JSONObject();
		try
		{
			j= new JSONObject(JSON);
		}catch(Exception ex){}
		
		Separator c=new Separator(new MyUUID(j.getString("Id")).getHashCode(),new MyUUID(j.getString("Id")),j.getString("Description"),j.getLong("Order"),new MyDateTime());
		return c;
	}
	

	@Override
	public String GetTableName() {
		return "separators";
	}
}
