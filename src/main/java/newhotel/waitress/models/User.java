/*
 * User account stored in "users", adding username, password, an internal flag, a code and an
 * AllowDraw flag to the base columns. The no-argument constructor leaves Internal false and
 * AllowDraw true through the field initialisers; the full constructor overwrites both.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

public class User extends Model {
	final public static String FDescription="Description";
	final public static String FId="Id";
	final public static String FUserName="Username";
	final public static String FPassword="Password";
	final public static String FInternal="Internal";
	final public static String FCode="Code";
	final public static String FAllowDraw="AllowDraw";
	
	public String Username;
	public String Password;
	/**
	 * This default applies only when the no-argument constructor is used.
	 */
	public boolean Internal=false;
	public String Code;
	public boolean AllowDraw=true;

	public User(){
		super();
	}
	public User(int Id,MyUUID Global_Id, String username, String password, String Description,boolean Internal,String Code, boolean AllowDraw, MyDateTime LastModified){
		super(Id,Global_Id,Description,LastModified);
		this.Username=username;
		this.Password=password;
		this.Internal=Internal;
		this.Code=Code;
		this.AllowDraw=AllowDraw;
		this.Description=Description;
	}

	@Override
	public String GetTableName() {
		return "users";
	}

	@Override
	public ContentValues GetContentValue()
	{
		ContentValues map=super.GetContentValue();
		map.put(User.FUserName,Username);		
		map.put(User.FPassword,Password);
		// The booleans are put as Boolean values, which ContentValues stores as booleans rather
		// than ints.
		map.put(User.FInternal,Internal);
		map.put(User.FCode,Code);
		map.put(User.FAllowDraw,AllowDraw);
		return map;		
	}
}
