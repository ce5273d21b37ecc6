/*
 * Defines what a stored model supplies: its row values, its table name, and an integer id.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

public interface IModel {

	public ContentValues GetContentValue();
	public String GetTableName();
	
 	int getId();
	void setId(int id);		
	boolean IsNew();
}
