/*
 * Holds a cashier, which carries only the base Model fields. It is read from JSON and written to
 * the cashiers table.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Cashier extends Model {

	public Cashier(int Id, MyUUID Global_Id, String Description, MyDateTime LastModified){
		super(Id, Global_Id, Description, LastModified);
	}
	
	public Cashier(String jsonCashier) throws JSONException {
		super(jsonCashier);
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(jsonCashier);
		} catch (Exception ex) {

		}
		// These reads sit outside the try, so unparsable text leaves an empty object and getString
		// throws JSONException. LastModified comes from the JSON "modified" field here, while
		// CreateFromJSON uses a no-argument MyDateTime.
		this.Id = new MyUUID(jsonObj.getString("Id")).getHashCode();
		this.Description = jsonObj.getString("Description");		
		this.LastModified = new MyDateTime(jsonObj.getString("modified"));
	}
	
	public Cashier() {
	}

	public static final String FId = "Id";
	public static final String FDescription = "Description";
	
	public ContentValues GetContentValue(){
		ContentValues map = super.GetContentValue();
		return map;
	}	
	
	@Override
	public Cashier CreateFromJSON(String JSON) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(JSON);
			
		} 
		catch (Exception ex) {
		}	
		
		// Id is the hash code of the JSON Id, and Global_Id is that same UUID.
		Cashier c = new Cashier(new MyUUID(jsonObj.getString("Id")).getHashCode(), new MyUUID(jsonObj.getString("Id")) , jsonObj.getString("Description"), new MyDateTime());
		return c;
	}

	public String GetTableName() {		
		return "cashiers";
	}

}
