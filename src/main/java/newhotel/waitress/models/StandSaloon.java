/*
 * Link record placing a saloon in a stand with a display order, stored in "StandSaloonTbl". The
 * order is written under the column "Orden".
 */
package newhotel.waitress.models;

import android.content.ContentValues;

import newhotel.waitress.utils.MyUUID;

public class StandSaloon extends Model{
	int stand,saloon,order;
	public StandSaloon(){
		super();
	}
	public StandSaloon(int id,MyUUID guid,int stand,int saloon,int order){
		super(id,guid,null,null);
		this.stand=stand;
		this.saloon=saloon;
		this.order=order;
	}
	
	@Override
	public String GetTableName() {
		return "StandSaloonTbl";
	}

	@Override
	public ContentValues GetContentValue() {
		// Only Id, GlobalId and the three link columns are written; Global_Id must be non-null.
		ContentValues map=new ContentValues();
		
		map.put("Id", Id);
		map.put("GlobalId", Global_Id.toString());
		
		map.put("Stand", stand);		
		map.put("Saloon", saloon);
		map.put("Orden", order);
		return map;
	}
}
