/*
 * Link record assigning a cashier to a stand, stored in "StandCashierTbl" with only Id, GlobalId,
 * Stand and Cashier columns.
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyUUID;

public class StandCashier extends Model{
	public int stand,cashier;
	public StandCashier(){
		super();
	}
	public StandCashier(int id,MyUUID guid,int stand,int cashier){
		super(id,guid,null,null);
		this.stand=stand;
		this.cashier=cashier;
	}

	@Override
	public ContentValues GetContentValue() {
		// Builds a fresh map, so no base columns are included; Global_Id must be set.
		ContentValues map=new ContentValues();
		map.put("Id", Id);
		map.put("GlobalId", Global_Id.toString());
		map.put("Stand", stand);
		map.put("Cashier", cashier);
		return map;
	}

	@Override
	public String GetTableName() {
		return "StandCashierTbl"; 
	}

}
