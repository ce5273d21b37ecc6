/*
 * Holds a cancellation reason: the base id, description and modification time plus a numeric Type
 * and its TypeDescription. It is read from JSON and written as row values for the
 * cancellationReasons table.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationReason extends Model{

	public long Type;
	public String TypeDescription;
	
	public CancellationReason(int Id, MyUUID Global_Id, String Description, long Type, String TypeDescription, MyDateTime LastModified){
		super(Id, Global_Id, Description, LastModified);
		this.Type = Type;
		this.TypeDescription = TypeDescription;
	}
	
	/**
	 * Any failure, such as bad JSON or a missing key, is caught and dropped, leaving whatever
	 * fields were set so far. Id is the hash code of the JSON Id, and LastModified is a
	 * no-argument MyDateTime.
	 */
	public CancellationReason(String jsonReason) throws JSONException {
		super(jsonReason);
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(jsonReason);
			this.Id = new MyUUID(jsonObj.getString("Id")).getHashCode();
			this.Description = jsonObj.getString("Description");
			this.Type = jsonObj.getLong("Type");
			this.TypeDescription = jsonObj.getString("TypeDescription");
			this.LastModified = new MyDateTime();
		} catch (Exception ex) {

		}
	}
	
	public CancellationReason() {
	}

	public static final String FId = "Id";
	public static final String FDescription = "Description";
	public static final String FType = "Type";
	public static final String FTypeDescription = "TypeDescription";
	
	/**
	 * Starts from the base row (Id, GlobalId, Description, LastModified) and adds Type and
	 * TypeDescription.
	 */
	public ContentValues GetContentValue(){
		ContentValues map = super.GetContentValue();
		map.put(FType, Type);
		map.put(FTypeDescription, TypeDescription);
		return map;
	}	
	
	@Override
	public CancellationReason CreateFromJSON(String JSON) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		try {				
			jsonObj = new JSONObject(JSON);
			
		} 
		catch (Exception ex) {
		}	
		
		// If parsing failed above, jsonObj is empty and the first getString throws JSONException.
		// Both Id and Global_Id come from the same JSON Id string.
		CancellationReason c = new CancellationReason(new MyUUID(jsonObj.getString("Id")).getHashCode(), new MyUUID(jsonObj.getString("Id")) , jsonObj.getString("Description"), jsonObj.getLong("Type"), jsonObj.getString("TypeDescription"), new MyDateTime());
		return c;
	}

	public String GetTableName() {		
		return "cancellationReasons";
	}

}
