/*
 * Holds one ordered product line of a ticket: product and ticket ids, quantity, price and the
 * cancelled, synchronized and march flags. It is written as a row for the orders table, sent out
 * as JSON through toJsonObject, and read back from JSON through CreateFromJSON.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Model {

	public static final String FProducto_Id = "ProductId";
	public static final String FQuantity = "Quantity";
	public static final String FTicket = "TicketId";
	public static final String FSyncronized = "Syncronized";
	public static final String FCancelled = "Cancelled";
	public static final String FMarch = "March";

	public double Price;
	public int Quantity;
	public boolean Cancelled;
	public boolean Syncronized;
	public boolean March;
	public MyUUID Producto_Id;
	public MyUUID Ticket;
	
	public Order(int Id, MyUUID Global_Id, MyUUID Producto_Id, int Quantity, MyUUID Ticket, boolean Cancelled, boolean Syncronized, boolean March) {
		// The description starts empty and LastModified null; CreateFromJSON fills Description and
		// Price afterwards.
		super(Id, Global_Id, "", null);
		this.Producto_Id = Producto_Id;
		this.Quantity = Quantity;
		this.Cancelled = Cancelled;
		this.Ticket = Ticket;
		this.Syncronized = Syncronized;
		this.March = March;
	}
	
	public Order(){
	}
		
	public String GetTableName() {
		return "orders";
	}
	
	/**
	 * Starts from an empty map, not from the base row, so only GlobalId, product, quantity,
	 * cancelled, synchronized and ticket are written. Id, Description, LastModified, Price and
	 * March are not written.
	 */
	public ContentValues GetContentValue(){
		ContentValues map = new ContentValues();
		map.put(GLOBALID,this.Global_Id.toString());
		map.put(FProducto_Id,this.Producto_Id.toString());
		map.put(FQuantity,this.Quantity);
		map.put(FCancelled, this.Cancelled);
		map.put(FSyncronized, this.Syncronized);
		map.put(FTicket, this.Ticket.toString());
		return map;
	}
	
	public void Cancel(){
		this.Cancelled = true;
	}
	
	public String toJson() throws JSONException {		
		JSONObject jsonObj = toJsonObject();
		return jsonObj.toString();
	}
		
	public JSONObject toJsonObject() throws JSONException{
	    JSONObject jsonObj = new JSONObject();
		// With org.json, putting null removes the key, so a null id is left out of the JSON
		// instead of written as null. Price and Description are not sent.
		jsonObj.put("Id", (this.Global_Id != null ? this.Global_Id.getUUID() : null));
		jsonObj.put("Cancelled",  this.Cancelled);
		jsonObj.put("ProductId", (this.Producto_Id != null ? this.Producto_Id.getUUID() : null));
		jsonObj.put("Quantity", this.Quantity);
		jsonObj.put("Syncronized", this.Syncronized);
		jsonObj.put("TicketId", (this.Ticket != null ? this.Ticket.getUUID() : null));
		jsonObj.put("March", this.March);	 		
		return jsonObj;
	}
	
	@Override
	public Order CreateFromJSON(String JSON) throws JSONException {
		JSONObject jsonObj = new JSONObject(JSON);
		int orderId = new MyUUID(jsonObj.getString("Id")).getHashCode();
	
		// Cancelled is forced false and Syncronized true. The ticket comes from a no-argument
		// MyUUID, not from the JSON. The JSON "Name" becomes Description.
		Order order = new Order(orderId, new MyUUID(jsonObj.getString("Id")) , 
				new MyUUID(jsonObj.getString("ProductId")), jsonObj.getInt("Quantity"), new MyUUID(), false, true, jsonObj.getBoolean("March"));
		order.Description = jsonObj.getString("Name");
		order.Price = jsonObj.getDouble("Price");
		return order;
	}

}
