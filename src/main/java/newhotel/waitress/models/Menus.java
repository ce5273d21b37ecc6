package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Menus extends Model {

	public Menus(int Id, MyUUID Global_Id, String Description, MyDateTime LastModified){
		super(Id, Global_Id, Description, LastModified);
	}
	
	/**
	 * Errors are caught here. If a key is missing, later fields keep their defaults and no
	 * exception is thrown.
	 */
	public Menus(String jsonMenu) throws JSONException {
		super(jsonMenu);
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(jsonMenu);
			this.Id = new MyUUID(jsonObj.getString("Id")).getHashCode();
			this.Description = jsonObj.getString("Description");
			this.LastModified = new MyDateTime();
		} catch (Exception ex) {

		}
	}
	
	public Menus() {
	}

	public static final String FId = "Id";
	public static final String FDescription = "Description";
	
	public ContentValues GetContentValue(){
		ContentValues map = super.GetContentValue();
		return map;
	}	
	
	@Override
	public Menus CreateFromJSON(String JSON) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(JSON);
			
		} 
		catch (Exception ex) {
		}	
		
		// Throws JSONException if parsing failed above. Id is the hash code of the same UUID kept
		// as Global_Id.
		Menus c = new Menus(new MyUUID(jsonObj.getString("Id")).getHashCode(), new MyUUID(jsonObj.getString("Id")) , jsonObj.getString("Description"), new MyDateTime());
		return c;
	}

	public String GetTableName() {		
		return "menus";
	}
}
