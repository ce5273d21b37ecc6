/*
 * Link record placing a product in a category of a stand with a display order, stored in
 * "ProductStandCategoryTbl". Like the other link tables, it writes only Id, GlobalId and its own
 * columns, not the base ones.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyUUID;

public class ProductStandCategory extends Model{
	int product,stand,category,order;
	public ProductStandCategory(){
		super();
	}
	public ProductStandCategory(int id,MyUUID guid,int product,int stand,int category,int order){
		super(id,guid,null,null);
		this.product=product;
		this.stand=stand;
		this.category=category;
		this.order=order;
	}
	
	@Override
	public String GetTableName() {
		return "ProductStandCategoryTbl";
	}

	@Override
	public ContentValues GetContentValue() {
		// Global_Id must be non-null here, since its toString is called without a check.
		ContentValues map=new ContentValues();
		
		map.put("Id", Id);
		map.put("GlobalId", Global_Id.toString());
		
		map.put("Product_Id", product);		
		map.put("Stand_Id", stand);
		map.put("Category_Id", category);
		map.put("Order_Id", order);
		return map;
	}
}
