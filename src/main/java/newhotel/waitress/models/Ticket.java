/*
 * Order ticket for a table, carrying its orders, totals and the stand, cashier, table and user
 * UUIDs. CreateFromJSON builds a ticket from the server format, combines "SeriePrex" and "Serie"
 * into the series, and parses each element of "Orders". Each parsed order is stamped with the
 * ticket's Global_Id. toJSON writes the ticket back out with its orders nested. setOrdersTicketId
 * keeps every order pointing at the ticket after orders are added or the Global_Id changes.
 */
package newhotel.waitress.models;

import java.util.ArrayList;

import newhotel.waitress.utils.MyUUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket extends Model
{
	final public static String FTable="TableId";
	final public static String FOrders="Orders";
	final public static String FStand="StandId";
	final public static String FCashier="CashierId";
	final public static String FUserGUID="UserId";
	public static final String STATE_NEW="State_New";
	public static final String STATE_EDITED="State_Edited";
	public static final String STATE_SYNCRONIZED="State_Sincronizado";
	public String Description;
	public String State;
	public String Serie;
	
	public MyUUID Table,UserGUID,Stand,Cashier;	
	
	public int Covers;
	public double Total;
	
	public ArrayList<Order> orders;
	
	public Ticket(){
		super();		
	}
	/**
	 * The orders list starts empty, and LastModified is passed to the base constructor as null.
	 */
	public Ticket(int id,MyUUID guid,String desc, String state, String serie,MyUUID stand,MyUUID Cashier,MyUUID table,MyUUID userId,double total, int covers){
		super(id,guid,desc,null);
		Description=desc;
		State=state;
		Serie=serie;
		this.Stand=stand;
		this.Cashier=Cashier;
		this.Table=table;		
		this.Total=total;
		this.UserGUID=userId;
		this.Covers=covers;
		this.orders=new ArrayList<Order>();
	}

	
	
	/**
	 * Linear search returning the first order whose product UUID hash code equals the product's
	 * Id, or null. It relies on Product Ids being derived from UUID hash codes.
	 */
	public Order ContainProduct(Product selectedProduct) {
		Order order=null;
		for (int i = 0; i < this.orders.size(); i++) {
			if (this.orders.get(i).Producto_Id.getHashCode()==selectedProduct.Id){
				order=this.orders.get(i);
				break;
			}
		}		
		return order;
	}
	
	@Override
	public String GetTableName() {
		return "tickets";		
	}

	/**
	 * Call this after filling orders, so each order refers to this ticket's Global_Id.
	 */
	public void setOrdersTicketId() {
		for(Order order: this.orders)
			order.Ticket=Global_Id;		
	}
	public String toJSON() throws JSONException {
		JSONObject j=new JSONObject();
		
		// A null UUID is put as null, which org.json treats as removing the key, so the key is
		// absent from the output.
		j.put("Id",Global_Id!=null? Global_Id.getUUID():null);
		j.put("StandId",this.Stand!=null?this.Stand.getUUID():null);
		j.put("CashierId",this.Cashier!=null? this.Cashier.getUUID():null);
		j.put("TableId", this.Table!=null?this.Table.getUUID():null);
		j.put("UserId",this.UserGUID!=null?this.UserGUID.getUUID():null);
		// The comparison is by reference, so the empty string is sent only when Description is the
		// same String instance as Serie, as CreateFromJSON makes it when it falls back to the
		// series.
		j.put("Description",this.Description==this.Serie?"":this.Description);
		j.put("Paxs",this.Covers);		
		j.put("Orders",getJsonOrders());
		return j.toString();
	}
	private JSONArray getJsonOrders() throws JSONException{
		JSONArray jsonArray= new JSONArray();
		for (final Order order:this.orders){
			jsonArray.put(order.toJsonObject());
		}
		return jsonArray;
	}
	/**
	 * Returns the stored Total as-is; nothing is summed from the orders.
	 */
	public double getSubTotal(){				
		return this.Total;					
	}
	@Override
	public Ticket CreateFromJSON(String JSON) throws JSONException {
		JSONObject j=new JSONObject(JSON);
		int ticketId = new MyUUID(j.getString("Id")).getHashCode();
		String desc = j.getString("Description");
		// For example, SeriePrex "A" and Serie "12" give "A/12".
		String serie = j.getString("SeriePrex")+"/"+j.getString("Serie");
		
		// getString returns the text "null" for a JSON null, so that text is treated as empty too.
		if (desc==null || desc.length()==0 || desc.equals("null"))
			desc=serie;

		Ticket t=new Ticket(ticketId
				,new MyUUID(j.getString("Id"))
				,desc				
				,null
				,serie
				,new MyUUID(j.getString("StandId"))
				,new MyUUID(j.getString("CashierId"))
				,new MyUUID(j.getString("TableId"))
				,new MyUUID(j.getString("UserId"))
				,j.getDouble("SubTotal")
				,j.getInt("Paxs")
				);
		t.orders= new ArrayList<Order>();
		
		JSONArray arrayOrders =j.getJSONArray("Orders");
		for(int i = 0; i < arrayOrders.length(); i++) {
			// Each order is re-parsed from its own JSON text, and any failure propagates as a
			// JSONException.
			Order order= new Order().CreateFromJSON(arrayOrders.get(i).toString());
			order.Ticket=t.Global_Id;
			t.orders.add(order);
		}

		
		return t;
	}
	
}
