/*
 * Wraps one SQLite database, opened through DBHelper in the constructor, behind a set of read and
 * write methods that all share the single baseDatos handle. Writes are generic: any IModel
 * supplies its own table name, Id and ContentValues, and UpdateById acts as an upsert. Reads map
 * cursor columns into model objects, mostly by column position, so they depend on each table's
 * column order. Lookups chain through link tables: a cashier leads to stands via StandCashierTbl,
 * a stand leads to saloons via StandSaloonTbl, a saloon leads to its tables, and a stand plus a
 * category lead to products via ProductStandCategoryTbl.
 */
package newhotel.waitress.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import newhotel.waitress.models.Cashier;
import newhotel.waitress.models.Category;
import newhotel.waitress.models.IModel;
import newhotel.waitress.models.Model;
import newhotel.waitress.models.Order;
import newhotel.waitress.models.Product;
import newhotel.waitress.models.Saloon;
import newhotel.waitress.models.Stand;
import newhotel.waitress.models.Table;
import newhotel.waitress.models.Ticket;
import newhotel.waitress.models.User;
import newhotel.waitress.utils.MyDateTime;
import newhotel.waitress.utils.MyUUID;

import org.json.JSONException;

public class DBManager {
	
	/**
	 * Name and version passed to DBHelper; DB_VERSION is also passed as both old and new version
	 * by UpdateDataBase.
	 */
	private final String DB_NAME = "WaitressDB";
	private final int DB_VERSION = 1;
	
	Context context;
	DBHelper sqlhelper;
	/**
	 * Opened once in the constructor and used by every query, insert, update and delete in this
	 * class, so the constructor must have run before any other call.
	 */
	public SQLiteDatabase baseDatos;
	
	public DBManager(Context cont){
		context = cont;
		sqlhelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		baseDatos = sqlhelper.getReadableDatabase();
	}
	
	public DBHelper GetDBHelper(){
		return sqlhelper;
	}
	public SQLiteDatabase getSQLiteDB(){
		return baseDatos;
	}
	
	public void UpdateDataBase(){
		// Passes the same number as old and new version, so DBHelper's upgrade routine runs on
		// demand no matter what version is stored in the file.
		sqlhelper.onUpgrade(baseDatos, DB_VERSION, DB_VERSION);
	}
	
	public void DropDataBase(){
		sqlhelper.dropEntireDataBase(baseDatos);
	}
	
	public int getDBVersion(){
		return baseDatos.getVersion();
	}
	
	/**
	 * Each element goes through the single-model Insert on its own and the returned row ids are
	 * dropped; rows inserted before a failing element stay in the table.
	 */
	public <T extends IModel> void  Insert(java.util.List<T> models){
		for(T model : models)
		{
			Insert(model);
		}
	}
	/**
	 * Each model goes through the single-model UpdateById, so models whose Id has no row are
	 * inserted and get a new Id.
	 */
	public <T extends IModel> void UpdateById(java.util.List<T> models){
		for(T model : models)
		{
			UpdateById(model);
		}
	}

	public <T extends IModel> void Delete(java.util.List<T> models){
		for(T model : models){
			Delete(model);
		}
	}
	public <T extends IModel> void Delete(T model){
		// A null model is ignored; otherwise every row whose Id column equals model.getId() is
		// removed.
		if(model != null){
			baseDatos.delete(model.GetTableName(), "Id=" + model.getId(), null);
		}
	}
	public void Delete(int id, String tableName){
		baseDatos.delete(tableName, "Id=" + id, null);
	}
	public void Delete(java.util.List<Integer>  ids, String tableName){
		for(Integer id : ids){
			Delete(id, tableName);
		}
	}
	public void DeleteByUUID(MyUUID uuid,String tableName){
		// The integer from getHashCode() is used as the row Id, so only a row stored under that
		// integer is removed.
		this.Delete(uuid.getHashCode(), tableName);
	}
	public void UpdateByCustomField(String table, String filterField, String filterFieldValue, String updatedFieldName,String newValue) throws Exception{
		try {
			ContentValues map = new ContentValues();
			map.put(updatedFieldName, newValue);
			// The filter value is bound as a selection argument, while the table and column names
			// are concatenated into the statement.
			baseDatos.update(table, map, filterField +"= ?", new String[]{ filterFieldValue });
		} catch (Exception ex){
			throw ex;
		}
	}
	
	public int ClearTable(String tableName) {
		// A null where clause removes every row; the returned count is the number of rows deleted,
		// 0 for an already empty table.
		return baseDatos.delete(tableName, null, null);
	}
	
	//Orders
	public void InsertOrder(Order o){
	}
	
	@Deprecated
	public void InsertStandCashier(UUID id, UUID stand, UUID cashier){
		// A null id is replaced by a random UUID; stand and cashier must be non-null because
		// toString is called on them, and all three are stored as strings.
		if(id==null){
			id = UUID.randomUUID();
		}
		
		ContentValues map = new ContentValues();
		map.put("Id", id.toString());
		map.put("Stand", stand.toString());
		map.put("Cashier", cashier.toString());
		baseDatos.insert("StandCashierTbl", null, map);
	}
	
	@Deprecated
	public void InsertStandSaloon(UUID id, UUID stand, UUID saloon){
		if(id==null){
			id = UUID.randomUUID();
		}
		
		ContentValues map = new ContentValues();
		map.put("Id", id.toString());
		map.put("Stand", stand.toString());
		map.put("Saloon", saloon.toString());
		baseDatos.insert("StandSaloonTbl", null, map);
	}
	
	@Deprecated
	public void InsertProductStandCategory(UUID id, UUID product, UUID stand, UUID category, int order) throws Exception{
		if(id==null){
			id = UUID.randomUUID();
		}
		
		ContentValues map = new ContentValues();
		map.put("Id", id.toString());
		map.put("Product_Id", product.toString());
		map.put("Stand_Id", stand.toString());
		map.put("Category_Id", category.toString());
		map.put("Order_Id", order);
		long result = baseDatos.insert("ProductStandCategoryTbl", null, map);
		// SQLiteDatabase.insert returns -1 when the row could not be written, which is turned into
		// an exception here.
		if(result < 0){
			throw new Exception("Error inserting on ProductStandCategory");
		}
	}
	public <T extends IModel> long Insert(T model){
		// Returns the new row id, or -1 on failure; unlike UpdateById, the model's own Id is not
		// changed.
		long id = baseDatos.insert(model.GetTableName(), null, model.GetContentValue());
		return id;
	}
	
	/**
	 * Upsert: updates the row with the model's Id if one exists and returns the affected row
	 * count; otherwise inserts, stores the new row id into the model through setId and returns 0.
	 * A null model returns -1. Example: a model with Id 7 and no row 7 is inserted, insert returns
	 * 12, the model's Id becomes 12 and the result is 0.
	 */
	public <T extends IModel> int UpdateById(T model){
		int result = 0;
		if(model != null){
			String query = "SELECT Id FROM " + model.GetTableName() + " WHERE Id=" + model.getId();
			SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
			
			if(cursor.getCount() > 0 && cursor.moveToNext()) {
				String[] values = {};
				
				// The cursor is closed before the update runs, since only its row count was
				// needed.
				cursor.close();
				result = baseDatos.update(model.GetTableName(), model.GetContentValue(), "Id=" + model.getId(), values);
			} else { 
				model.setId((int)baseDatos.insert(model.GetTableName(), null, model.GetContentValue()));
				cursor.close();
			}
		} else {
			result = -1;
		}
		return result;
	}
	
	/**
	 * Turns a semicolon-separated list of numbers into bytes, for example "12;-3" into {12, -3};
	 * any part outside -128..127 or not numeric, including the single part produced by an empty
	 * string, throws NumberFormatException.
	 */
	private byte[] GetByteArray(String _array){
		String split[] = _array.split(";");
		byte res[] = new byte[split.length];
		for(int x = 0;x < res.length; x++){
			res[x] = Byte.parseByte(split[x]);
		}
		return res;
	}
	
	public ArrayList<Cashier> GetAllCashiers(){
		ArrayList<Cashier> cashiers = new ArrayList<Cashier>();
		String query = "SELECT * FROM cashiers";
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		
	    while (cursor.moveToNext()) {
	        // Columns are read by position, so the cashiers table must keep Id, global id, the
	        // text field and last-modified time as columns 0 to 3.
	        cashiers.add(new Cashier(cursor.getInt(0),                                    // Id
	                               new MyUUID(cursor.getString(1)),    				   // Global Table Id
	                               cursor.getString(2),
	                               new MyDateTime(cursor.getString(3))));              // LastModified
	    }
	    cursor.close();
	    return cashiers;
	}
	
	/**
	 * Works in two passes: first collects the Stand ids linked to the cashier's integer Id, then
	 * loads each stand with a separate query. A link to a missing stand puts null into the result,
	 * so callers must allow null entries.
	 */
	public ArrayList<Stand> GetStandsFromCashier(Cashier cashier){
		ArrayList<Stand> stands = new ArrayList<Stand>();
		ArrayList<Integer> standsIds = new ArrayList<Integer>();
		String query = "SELECT * FROM StandCashierTbl WHERE Cashier=" + cashier.getId();
		SQLiteCursor cursor = (SQLiteCursor) this.baseDatos.rawQuery(query, null);
		while (cursor.moveToNext()) {
			int idx = cursor.getColumnIndex("Stand");
			int id = cursor.getInt(idx);
			standsIds.add(id);
		}
		
		for(int x = 0; x < standsIds.size(); x++){
			Stand s = GetStandById(standsIds.get(x));
			stands.add(s);
		}
		
		cursor.close();
	    return  stands;
	}
	
	/**
	 * If several rows match, the last one read wins; no match returns null.
	 */
	private Stand GetStandById(int Id){
		Stand stand = null;
		String query = "SELECT * FROM stands WHERE Id = " + Id;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		
		while (cursor.moveToNext()) {
			stand = new Stand(cursor.getInt(0),                                    // Id
							   new MyUUID(cursor.getString(1)),    				   // Global Table Id
							   cursor.getString(2),                               // Code
							   cursor.getString(3),								   // Description
							   new MyDateTime(cursor.getString(4)),			   // LastModified
							   new MyDateTime(cursor.getString(5)));			   // LastSinc
		}
		
	    cursor.close();
	    return  stand;
	}
	/**
	 * Same two-pass pattern as GetStandsFromCashier, but links to saloons that no longer exist are
	 * skipped rather than added as null.
	 */
	public ArrayList<Saloon> GetSaloonsFromStand(int standId){
		ArrayList<Saloon> saloons = new ArrayList<Saloon>();
		ArrayList<Integer> saloonsIds = new ArrayList<Integer>();
		String query = "SELECT * FROM StandSaloonTbl WHERE Stand = " + standId;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);

		while (cursor.moveToNext()) {
			int idx = cursor.getColumnIndex("Saloon");
			int id = cursor.getInt(idx);
			saloonsIds.add(id);
		}
		
		for(int x = 0; x < saloonsIds.size(); x++){
			Saloon s = GetSaloonById(saloonsIds.get(x));
			if(s != null){
				saloons.add(s);
			}
		}
	    cursor.close();
	    return  saloons;
	}
	private Saloon GetSaloonById(int Id){
		Saloon saloon = null;
		String query = "SELECT * FROM saloons WHERE Id = " + Id;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		
		while (cursor.moveToNext()) {
			// Last-modified is read from column 5, skipping columns 3 and 4, so this depends on
			// the saloons table's column order.
			saloon = new Saloon(cursor.getInt(0),                                    // Id
							   new MyUUID(cursor.getString(1)),    				   // Global Table Id
							   cursor.getString(2),                               // Description
							   new MyDateTime(cursor.getString(5)));			   // LastModified
		}
		
	    cursor.close();
	    return  saloon;
	}
	
	/**
	 * Taken is always passed as 0 here, whereas GetTableById reads the stored Taken column.
	 */
	public ArrayList<Table> getTablesFrom(int saloonId){
		ArrayList<Table> tables = new ArrayList<Table>();
		String query = "SELECT * FROM tables WHERE Saloon = " + saloonId;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		
	    while (cursor.moveToNext()) {
	        tables.add(new Table(cursor.getInt(0),                                    // Id
	                               new MyUUID(cursor.getString(1)),                   // Global Table Id
	                               cursor.getString(2),                               // Description
	                               cursor.getInt(3),                                  // Saloon
	                               cursor.getInt(4),                                  // Paxs
	                               cursor.getInt(5),                                  // Type
	                               cursor.getShort(6),                                // Row
	                               cursor.getShort(7),                                // Column
	                               cursor.getShort(8),                                // Width
	                               cursor.getShort(9),                                   // Height
	                               cursor.getString(10),                              // TypeDesc
	                               0,				                                           // Taken
	                               new MyDateTime(cursor.getString(11))));             // LastModified
	    }
	    cursor.close();
	    return tables;
	}
	/**
	 * Collects the categories that hold products for the stand plus up to two levels of their
	 * parents. Example: stand 4 has products in categories 10 and 11, both with parent 3, and 3
	 * has parent 1; the result is [10, 11, 3, 3, 1], so duplicates can appear. Any exception is
	 * swallowed and the ids gathered so far are returned.
	 */
	public ArrayList<Integer> getUsedCategories(int standId){
		ArrayList<Integer> inUse = new ArrayList<Integer>();
		ArrayList<Integer> currentLevel = new ArrayList<Integer>();
		String query;
		
		try{
			
			query = "SELECT Category_Id FROM ProductStandCategoryTbl WHERE Stand_Id = " + standId + " GROUP BY Category_Id";
			SQLiteCursor categoriesCursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
			if(categoriesCursor != null){
				while (categoriesCursor.moveToNext()) {
					int aux = categoriesCursor.getInt(0);
					currentLevel.add(aux); 
					inUse.add(aux);
				}	
				categoriesCursor.close();
			}
			
			// Joins the ids into an IN list such as "10, 11" for the next parent lookup.
			String cats = "";
			for(int x = 0;x < currentLevel.size();x++){
				cats += String.valueOf(currentLevel.get(x));
				if(x < currentLevel.size() - 1){
					cats += ", ";
				}
			}
			
			currentLevel.clear();
			query = "SELECT " + Category.FParentCategory + " FROM categories WHERE Id IN ( " + cats + " )";
			SQLiteCursor categoriesCursor1 = (SQLiteCursor) baseDatos.rawQuery(query, null);
			if(categoriesCursor1 != null){
				while (categoriesCursor1.moveToNext()) {
					currentLevel.add(categoriesCursor1.getInt(0)); 
					inUse.add(categoriesCursor1.getInt(0));
				}	
				categoriesCursor1.close();
			}
			
			cats = "";
			for(int x = 0;x < currentLevel.size();x++){
				cats += String.valueOf(currentLevel.get(x));
				if(x < currentLevel.size() - 1){
					cats += ", ";
				}
			}
			
			currentLevel.clear();
			// Third level: the grandparents are added to the result but not expanded further.
			query = "SELECT " + Category.FParentCategory + " FROM categories WHERE Id in ( " + cats + " )";
			SQLiteCursor categoriesCursor2 = (SQLiteCursor) baseDatos.rawQuery(query, null);
			if(categoriesCursor2 != null){
				while (categoriesCursor2.moveToNext()) {
					inUse.add(categoriesCursor2.getInt(0));
				}	
				categoriesCursor2.close();
			}
		}catch(Exception e){
			//should be nothing.
		}
		
		return inUse;
	}
	
	public ArrayList<Category> getCategoriesOfParent(int parent){
		String query;
		// A nonzero parent returns its direct children; 0 returns the top-level categories (parent
		// column NULL) that have at least one child, because the LEFT JOIN with HAVING
		// COUNT(cat2.Id) > 0 drops childless roots.
		if(parent != 0){
			query = "SELECT * FROM categories WHERE " + Category.FParentCategory + " = " + parent;
		}else{
			query = "SELECT * FROM categories WHERE Id in (SELECT cat1.Id FROM (SELECT * FROM categories WHERE " + Category.FParentCategory + " is NULL) cat1 LEFT JOIN categories cat2 ON cat2." + Category.FParentCategory + " = cat1.Id GROUP BY cat1.Id HAVING COUNT(cat2.Id) > 0)";
		}
		ArrayList<Category> categories = new ArrayList<Category>();
		SQLiteCursor cursor = null;
		try{
			cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
			
		    while (cursor.moveToNext()) {
		        categories.add(new Category(cursor.getInt(0),                                    // Id
				                               new MyUUID(cursor.getString(1)),                   // Global Table Id
				                               cursor.getString(2),                               // Description
				                               cursor.getInt(3),                                  // Parent Category
				                               cursor.getBlob(4),                                  // Image
				                               cursor.getInt(5),                                  // Order
				                               new MyDateTime(cursor.getString(6))));             // LastModified
		    }
		}catch(Exception e){}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}
	    
	    return categories;
	}
	/**
	 * Loads each product linked to the stand and category with one query per link row; links to
	 * missing products are skipped, and repeated link rows give repeated products.
	 */
	public ArrayList<Product> GetProductsOf(int currentStandId,int categId) {
		
		ArrayList<Product> products = new ArrayList<Product>();
		String q = "SELECT * FROM ProductStandCategoryTbl WHERE Stand_Id = "+ currentStandId + " AND Category_Id = "+categId;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(q, null);
		
		while (cursor.moveToNext()) {
			
			int idx = cursor.getColumnIndex("Product_Id");
			Product product = getProductById(cursor.getInt(idx));
			
			if(product != null){
				products.add(product);
			}
			
		}
		cursor.close();
	    return products;
	}

	public Product getProductById(int product_Id) {
	
		Product product = null;
		String query = "SELECT * FROM products WHERE Id = " + product_Id;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		// Only the first matching row is used; columns are read by position, with the four blobs
		// at positions 5 to 8 passed through as they are.
		if(cursor.moveToNext()){
			product = new Product (cursor.getInt(0),						 // ID
								   new MyUUID(cursor.getString(1)),			 // Global ID
								   cursor.getString(2),                      // Code
								   cursor.getString(3),                      // Description
								   cursor.getDouble(4),                      // Price
								   cursor.getBlob(5),
								   cursor.getBlob(6),
								   cursor.getBlob(7),
								   cursor.getBlob(8),
								   cursor.getInt(9),                         // Order
								   new MyDateTime(cursor.getString(10)));    // LastModified
		}
		cursor.close();
		return product;
	}
	
	/**
	 * Scans every ticket row and keeps the largest value in column 0; an empty table, or one where
	 * no id is above 0, gives 0. Example: ids 3, 9, 5 give 9.
	 */
	public int GetMaxTicketKeyValue() {
		int key = 0;
		String query = "SELECT * FROM tickets";
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		int t_key = 0;
		
	    while (cursor.moveToNext()) {
	       t_key = cursor.getInt(0);
	       if(t_key > key){
	    	   key = t_key;
	       }
	    }
	    cursor.close();
	    return key;
	}
	@Deprecated
	public int GetMaxOrderKeyValue() {
		int key = 0;
		String query = "SELECT * FROM orders";
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		int o_key = 0;
		
	    while (cursor.moveToNext()) {
	       o_key = cursor.getInt(0);
	       if(o_key > key){
	    	   key = o_key;
	       }
	    }
	    cursor.close();
	    return key;
	}
	@Deprecated
	public void RemoveTicket(int ticket){
		String query = "DELETE FROM tickets WHERE Id = "+ ticket;
		baseDatos.execSQL(query);
	}
	
	@Deprecated
	public void UpdateTicket(Ticket ticket){
		// Only the description is bound as a parameter; the stand, cashier, table and id values
		// are concatenated into the statement. UpdateById runs first, so a ticket with no row is
		// inserted before this UPDATE executes.
		String query = "UPDATE tickets SET Description = ?, StandId = " + ticket.Stand + " , CashierId = "+ ticket.Cashier +" , TableId = " + ticket.Table +  " WHERE Id = "+ticket.Id ;
		this.UpdateById(ticket);
		baseDatos.execSQL(query, new Object[]{ ticket.Description });
	}
	
	public HashMap<String,String> getInternalData(){
		String query = "SELECT * FROM InternalDataTbl ";
		SQLiteCursor cursor;
		// If the select throws, DBHelper is asked to create InternalDataTbl and the query is
		// retried once; a second failure propagates to the caller.
		try{
			cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		}catch(Exception e){
			this.sqlhelper.CreateInternalDataTbl(baseDatos);
			cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		}
		
		HashMap<String,String> res = new HashMap<String,String>();
		while (cursor.moveToNext()) {
			// Column 1 is used as the key and column 2 as the value; when keys repeat, the later
			// row overwrites the earlier one.
			res.put(cursor.getString(1), cursor.getString(2));
		}
		cursor.close(); 
		return res;
	}
	
	public void InsertInternalData(ContentValues map){
		// The insert result is not checked, so a failed insert goes unreported.
		baseDatos.insert("InternalDataTbl", null, map);
	}
	public List<User> GetAllUsers(){
		ArrayList<User> users = new ArrayList<User>();
		
		String query = "SELECT * FROM users";
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
		while (cursor.moveToNext()) {
			// Columns are looked up by name here, so this reader does not depend on column order.
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			MyUUID global_id = new MyUUID(cursor.getString(cursor.getColumnIndex("GlobalId")));
			String description = cursor.getString(cursor.getColumnIndex("Description"));
			String username =cursor.getString(cursor.getColumnIndex("Username"));
			String password = cursor.getString(cursor.getColumnIndex("Password"));
			// Internal and AllowDraw are true for any stored integer of 1 or more.
			Boolean internal = cursor.getInt(cursor.getColumnIndex("Internal")) >= 1;
			String code = cursor.getString(cursor.getColumnIndex("Code"));
			Boolean allowDraw = cursor.getInt(cursor.getColumnIndex("AllowDraw")) >= 1;
			MyDateTime lastModified = new MyDateTime(cursor.getString(cursor.getColumnIndex("LastModified")));
			
			User u = new User(id,global_id,username,password,description,internal,code,allowDraw,lastModified);
			users.add(u);
		}
		cursor.close();
		
		return users;
	}
	
	public <T extends Model> int[] GetAllIds(String tableName){		
		String query = "SELECT * FROM " + tableName;
		SQLiteCursor cursor =  (SQLiteCursor) baseDatos.rawQuery(query, null);
		
		// The array is sized from the row count and filled in cursor order; an empty table gives
		// an empty array.
		int res[] = new int[cursor.getCount()];
		for(int x = 0; cursor.moveToNext();x++){
			res[x] = cursor.getInt(cursor.getColumnIndex("Id"));
		}
		cursor.close();
		return res;
	}
	
	public ArrayList<MyUUID> GetAllOriginalIds(String tableName){ 
		String query = "SELECT * FROM " + tableName;
		SQLiteCursor cursor =  (SQLiteCursor) baseDatos.rawQuery(query, null);
		
		ArrayList<MyUUID> res = new ArrayList<MyUUID>();
		while(cursor.moveToNext()){
			// Each row's GlobalId text is wrapped in a MyUUID, in cursor order.
			String temp = cursor.getString(cursor.getColumnIndex("GlobalId"));
			res.add(new MyUUID(temp));
		}
		cursor.close();
		return res;
	}
	
	public Table GetTableById(int id){
		// The default Table is returned when no row matches, so this method does not return null.
		Table t = new Table();
		String query = "SELECT * FROM " + t.GetTableName() + " WHERE Id=" + id;
		SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);

		if(cursor.moveToNext()){
			MyUUID uuid = new MyUUID(cursor.getString(cursor.getColumnIndex("GlobalId")));
			
			t = new Table(cursor.getInt(cursor.getColumnIndex("Id")),                                   // Id
	                               uuid,                                               // Global Table Id
	                               cursor.getString(cursor.getColumnIndex("Description")),                             // Description
	                               cursor.getInt(cursor.getColumnIndex("Saloon")),                                 // Saloon
	                               cursor.getInt(cursor.getColumnIndex("Paxs")),                                 // Paxs
	                               cursor.getInt(cursor.getColumnIndex("Type")),                                 // Type
	                               cursor.getShort(cursor.getColumnIndex("Row")),                             // Row
	                               cursor.getShort(cursor.getColumnIndex("Column")),                             // Column
	                               cursor.getShort(cursor.getColumnIndex("Width")),                             // Width
	                               cursor.getShort(cursor.getColumnIndex("Height")),                            // Height
	                               cursor.getString(cursor.getColumnIndex("TypeDesc")),                         // TypeDesc
	                               cursor.getInt(cursor.getColumnIndex("Taken")),                                 // Taken
	                               new MyDateTime(cursor.getString(cursor.getColumnIndex("LastModified"))));   // LastModified
		}
		cursor.close();
		
		return  t;
	}
	
	/**
	 * Upsert that, unlike UpdateById, does not write the new row id back into the user. On any
	 * exception it prints the trace, asks DBHelper to create the users table and inserts again. A
	 * null user skips everything and is returned as null.
	 */
	public User InsertUser(User user){
		try{
			if(user != null){
				String query = "SELECT Id FROM " + user.GetTableName() + " WHERE Id=" + user.getId();
				SQLiteCursor cursor = (SQLiteCursor) baseDatos.rawQuery(query, null);
										
				if(cursor.getCount() > 0 && cursor.moveToNext()) {
					String[] values = {};
					
					baseDatos.update(user.GetTableName(), user.GetContentValue(), "Id=" + user.getId(), values);
				} else { 
					baseDatos.insert(user.GetTableName(), null, user.GetContentValue());
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			this.sqlhelper.CreateUsersTable(baseDatos);
			baseDatos.insert(user.GetTableName(), null, user.GetContentValue());
		}
		
		return user;
	}
	/**
	 * Loads the product, overwrites its Price and writes it back through UpdateById; an id with no
	 * product row does nothing.
	 */
	public void UpdateProductPrice(int productId,double price) throws JSONException{
		Product product = getProductById(productId);
		if(product != null){
			product.Price = price;
			UpdateById(product);
		}
	}
}
