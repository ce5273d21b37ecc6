/*
 * Holds a product category with an optional parent category, a display order and an image kept as
 * JPEG bytes. CreateFromJSON builds one from server JSON, and GetContentValue turns it into a row
 * for the categories table.
 */
package newhotel.waitress.models;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import newhotel.waitress.comunication.ComunicationHelper;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends Model{
	public static final String FImage="Image";
	public static final String FOrde="Orde";
	public static String FParentCategory = "ParentCategory";
	
	public int Orde;
	public Integer ParentCategory;
	public int Level;
	public byte[] Image;
	
	
	public Category(int Id, MyUUID Global_Id, String Description, Integer ParentCategory, byte[] Image, int Orde, MyDateTime LastModified){
		super(Id, Global_Id, Description, LastModified);
		this.ParentCategory = ParentCategory;
		this.Image = Image;
		this.Orde = Orde;
	}
	
	public Category(){};
	
	public String GetTableName() {		
		return "categories";
	}
	
	
	public Category CreateFromJSON(String JSON) throws JSONException {
		// Parsed outside the try, so malformed JSON throws JSONException before the image step is
		// reached.
		JSONObject jsonObj = new JSONObject(JSON);
		// Stays an empty array when the Image field is missing or cannot be converted or
		// compressed.
		byte []photo= new byte[0];
		try {				
			jsonObj = new JSONObject(JSON);
			Bitmap pict =ComunicationHelper.ConvertToImage(jsonObj.getString("Image"));
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        pict.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			photo = baos.toByteArray();
		} 
		catch (Exception ex) {
		}	
		// Null when ParentCategory is missing or its value cannot become a MyUUID; otherwise it is
		// that UUID's hash code, the same way Ids are derived.
		Integer parent=null;
		try {
			parent = new MyUUID(jsonObj.getString("ParentCategory")).getHashCode();
		}catch (Exception ex) {
		}
		// The JSON key "Order" feeds the Orde field; Level is not set here.
		Category c = new Category(new MyUUID(jsonObj.getString("Id")).getHashCode(), new MyUUID(jsonObj.getString("Id")) , jsonObj.getString("Description"), parent, photo , jsonObj.getInt("Order"), new MyDateTime());
		return c;
	}
	
	public ContentValues GetContentValue(){
		ContentValues map = super.GetContentValue();
		map.put("ParentCategory", ParentCategory);
		map.put(FImage, Image);	
		map.put(FOrde, Orde);
		return map;
	}	
}
