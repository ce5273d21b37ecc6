/*
 * Link record tying a product to a menu and a separator, with a display order and an extra
 * description, stored in "ProductMenuSeparatorTbl". GetContentValue starts from an empty map
 * instead of the base columns, so only Id, GlobalId and the link columns are written.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyUUID;

public class ProductMenuSeparator extends Model{
	int product,menu,separator,order;
	String additionalDescription;
	public ProductMenuSeparator(){
		super();
	}
	public ProductMenuSeparator(int id,MyUUID guid,int product,int menu,int separator,int order,String additionalDescription){
		super(id,guid,null,null);
		this.product=product;
		this.menu=menu;
		this.separator=separator;
		this.order=order;
		this.additionalDescription=additionalDescription;
	}
	
	@Override
	public String GetTableName() {
		return "ProductMenuSeparatorTbl"; 
	}

	@Override
	public ContentValues GetContentValue() {
		// Global_Id must be set before this is called, because toString is invoked on it directly.
		ContentValues map=new ContentValues();
		
		map.put("Id", Id);
		map.put("GlobalId", Global_Id.toString());
		
		map.put("Product_Id", product);		
		map.put("Menu_Id", menu);
		map.put("Separator_Id", separator);
		map.put("Order_Id", order);
		map.put("AdditionalDescription", additionalDescription);
		
		return map;
	}
}
