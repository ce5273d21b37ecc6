/*
 * Maps a product to a row of the "products" table and builds one from a JSON payload.
 * GetContentValue adds name, main picture, three slide pictures, colour and price to the base
 * columns. CreateFromJSON turns each entry of the "Images" array into a Bitmap and re-encodes it
 * as a quality-100 JPEG. An image whose Type is 2701 becomes the main picture, and the others fill
 * the slide slots in array order. The local Id is the hash code of the JSON "Id" UUID, and the
 * price from JSON is always 0.
 */
package newhotel.waitress.models;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import newhotel.waitress.comunication.ComunicationHelper;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product extends Model{
	final public static String FPrice="Price";
	final public static String FPicture="Picture";
	final public static String FColor="Color";
	final public static String FName="Name";
	public String Name;
	public int Color;
	public double Price;
	public byte[] Picture;
	public byte[] SlidesPicture1;
	public byte[] SlidesPicture2;
	public byte[] SlidesPicture3;
	
	public Product(int Id, MyUUID guid, String Name,String Description,double Price,byte[] Picture,byte[] SlidesPicture1,byte[] SlidesPicture2,byte[] SlidesPicture3,int Color,MyDateTime LastModified)
	{
		super(Id, guid,Description, LastModified);
		this.Name=Name;
		this.Description=Description;
		this.Price=Price;
		this.Picture=Picture;
		this.SlidesPicture1=SlidesPicture1;
		this.SlidesPicture2=SlidesPicture2;
		this.SlidesPicture3=SlidesPicture3;
		this.LastModified=LastModified;
		this.Color=Color;
	}
	
	
	
	public Product()
	{
		super();
	}
	@Override
	public ContentValues GetContentValue()
	{
		// Base columns come first, then the product columns; the slide keys are literal strings
		// with no matching constants.
		ContentValues map=super.GetContentValue();
		map.put(Product.FName,Name);
		
		map.put(Product.FPicture,Picture);
		
		map.put("SlidePicture_1",SlidesPicture1);
		map.put("SlidePicture_2",SlidesPicture2);
		map.put("SlidePicture_3",SlidesPicture3);
		
		map.put(Product.FColor,Color);
		map.put(Product.FPrice,Price);
		
		return map;
	}
	@Override
	public String GetTableName() {
		return "products";
		
	}
	@Override
	public Product CreateFromJSON(String JSON)throws JSONException
	{
		JSONObject j=new JSONObject(JSON);
		// Starts as an empty array, so Picture is an empty array rather than null when no Type
		// 2701 image arrives; missing slides are null instead.
		byte[] aux = {};
		
		ArrayList<byte[]> lst=new ArrayList<byte[]>();
		
		// Any failure, such as a missing "Images" key or an image that does not decode, stops the
		// loop silently; images processed before it are kept.
		try
		{
			JSONArray images=j.getJSONArray("Images");						
			for (int i=0;i<images.length();i++)
			{
				JSONObject image=images.getJSONObject(i);
				Bitmap pict= ComunicationHelper.ConvertToImage(image.getString("Image")); // obtengo la imagen
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				pict.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();												
				// If several images have Type 2701, the last one wins.
				if (image.getLong("Type")==2701L){
					aux=byteArray;
				}else{
					lst.add(byteArray);
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		
		int color;
		// Falls back to the fixed orange when "color" is missing or is not an int.
		try
		{
			color=j.getInt("color");
		}
		catch(Exception ex){
			color=android.graphics.Color.parseColor("#F0A42F");
		}
		
				
		// Name is read from "Abbre". For example, images of types 1, 2701, 5, 7 and 9 give Picture
		// as the second image and slides as the first, third and fourth; the fifth is dropped.
		Product p=new Product(new MyUUID(j.getString("Id")).getHashCode()
				,new MyUUID(j.getString("Id"))
				,j.getString("Abbre")
				,j.getString("Description")
				, 0
				, aux
				, lst.size()>=1?lst.get(0):null
				, lst.size()>=2?lst.get(1):null
				, lst.size()>=3?lst.get(2):null
				, color
				,new MyDateTime());				
		return p;
	}
	
}
