/*
 * Point-of-sale stand stored in "stands", with a ticket-print setting and a work date on top of
 * the base columns. CreateFromJSON reads only "Id" and "Description". It fills TicketPrint with
 * the literal "default_ticket_print" and WorkDate with a fresh MyDateTime. The Id is the hash code
 * of the Id UUID, as in the other models.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Stand extends Model {
	public final static String FDescription="Description";
	public final static String FId="Id";
	public final static String FTicketPrint="TicketPrint";
	public final static String FWorkDate="WorkDate";
	
	public String TicketPrint;
	public MyDateTime WorkDate;
	
	public Stand(int Id, MyUUID Global_Id, String Description,String TicketPrint, MyDateTime WorkDate, MyDateTime LastModified) {
		super(Id, Global_Id, Description, LastModified);
		this.TicketPrint=TicketPrint;
		this.WorkDate=WorkDate;
	}

	public Stand(){
		super();
	}
	@Override
	public String GetTableName() {
		return "stands";
	}
	@Override
	public Stand CreateFromJSON(String JSON) throws JSONException {
		// A parse failure leaves an empty object, so the Id lookup below throws JSONException.
		JSONObject j= new JSONObject();
		
		try
		{
			j= new JSONObject(JSON);
		}catch(Exception ex){}
		
		Stand s=new Stand(new MyUUID(j.getString("Id")).getHashCode(),new MyUUID(j.getString("Id")),j.getString("Description"),"default_ticket_print",new MyDateTime(),new MyDateTime());
		return s;
	}

	@Override
	public ContentValues GetContentValue() {
		ContentValues map=super.GetContentValue();
		map.put(Stand.FTicketPrint,TicketPrint);
		// WorkDate must be non-null; the no-argument constructor leaves it null, and toString is
		// called on it directly.
		map.put(Stand.FWorkDate, WorkDate.toString());
		return map;
	}
}
