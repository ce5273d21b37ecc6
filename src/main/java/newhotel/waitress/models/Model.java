/*
 * Serves as the base for stored entities: a local integer Id, a global MyUUID, a description and a
 * modification time. Subclasses extend GetContentValue with their own columns and override
 * CreateFromJSON and GetTableName.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;

public class Model implements IModel {

	public int Id;	
	public MyUUID Global_Id;
	public String Description;
	public MyDateTime LastModified;

	public Model(){};
	
	public Model(int Id, MyUUID Global_Id, String Description, MyDateTime LastModified){
		this.Id = Id;
		this.Global_Id = Global_Id;
		this.Description = Description;
		this.LastModified = LastModified;
	}
	
	public Model(String jsonModel) 
	{}

	public static final String FId = "Id";
	public static final String GLOBALID = "GlobalId";
	public static final String FDescription = "Description";
	public static final String FLastModified = "LastModified";
		
	/**
	 * The base version returns the object unchanged; each subclass here overrides it to build a
	 * new instance.
	 */
	public Model CreateFromJSON(String JSON) throws JSONException {
		return this;
	}
	
	/**
	 * Holds only GlobalId, for callers that need nothing but the row's key.
	 */
	public ContentValues GetMinimalContentValue(){
		ContentValues map = new ContentValues();
		map.put(GLOBALID,this.Global_Id.toString());
		return map;
	}
	
	public ContentValues GetContentValue(){
		ContentValues map = new ContentValues();
		map.put(FId,this.Id);
		map.put(GLOBALID,this.Global_Id.toString());
		map.put(FDescription,this.Description);
		// A missing or dateless LastModified is replaced on the object itself before writing, so
		// calling this also changes the model.
		if (LastModified== null || LastModified.getDate() == null)
			LastModified = new MyDateTime();
		map.put(FLastModified,this.LastModified.toString());
		return map;
	}	

	public String GetTableName() {
		return null;
	}
	
	public int getId() {
		return Id;
	}


	public void setId(int id) {
		Id = id;
	}


	/**
	 * An Id of 0 marks the model as new.
	 */
	public boolean IsNew() {
		return Id == 0;
	}

}
