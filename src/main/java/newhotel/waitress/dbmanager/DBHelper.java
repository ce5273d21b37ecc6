/*
 * Defines and manages the app's local SQLite schema through Android's SQLiteOpenHelper. When the
 * framework calls onCreate for a new database, it builds InternalDataTbl with one seeded
 * LastModified row, then each entity table, then the link tables that tie stands, saloons,
 * cashiers, categories, products, menus and separators together. onUpgrade drops every table and
 * calls onCreate again, so any version change throws away all stored rows. The public helpers let
 * callers drop one table, run raw SQL, rebuild only users, or drop the whole schema without
 * recreating it.
 */
package newhotel.waitress.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import newhotel.waitress.models.Category;

public class DBHelper extends SQLiteOpenHelper {

	 Context context;
	 /**
	  * Passes name, factory and version straight to SQLiteOpenHelper. Raising version is what
	  * makes the framework call onUpgrade, which here rebuilds the entire schema.
	  */
	 public DBHelper(Context context, String name,
			 SQLiteDatabase.CursorFactory factory, int version) {
		 super(context, name, factory, version);
		 this.context=context;
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db){
		 
		 // Runs first, so the seeded LastModified row exists before any other table. It is the
		 // only CREATE here with IF NOT EXISTS, because the same method can also run against an
		 // existing database.
		 CreateInternalDataTbl(db);
		 
		 //Cashier Table
	     String sqlTblCashiers = "CREATE TABLE cashiers (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			     		     "Description TEXT NULL, LastModified DATETIME NOT NULL)";
	     db.execSQL(sqlTblCashiers);
	     

	     //Categories Table
	     String sqlTblCategories = "CREATE TABLE categories (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			     		"Description TEXT NULL, " + Category.FParentCategory + " INTEGER, Image BLOB NULL, " +
	       			     		"Orde INTEGER NULL, LastModified DATETIME NOT NULL)";
	     db.execSQL(sqlTblCategories);
	     
	     //Orders Table
	     String sqlTblOrders = "CREATE TABLE orders (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
			     		      "ProductId INTEGER NOT NULL, Quantity INTEGER NOT NULL, TicketId INTEGER NOT NULL" +
			     		      " CONSTRAINT [Order_Ticket] REFERENCES tickets (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
			     		      "Cancelled BIT NOT NULL DEFAULT 0, Syncronized BIT NOT NULL DEFAULT 0)";
	     db.execSQL(sqlTblOrders);
	     
	     //Products Table
	     String sqlTblProducts = "CREATE TABLE products (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
			     		         "Name VARCHAR( 40 ) NOT NULL, Description TEXT NULL, Price FLOAT NOT NULL," +
			     		         " Picture BLOB NULL, SlidePicture_1 BLOB NULL, SlidePicture_2 BLOB NULL," +
			     		         " SlidePicture_3 BLOB NULL, Color INTEGER NULL, LastModified DATETIME NOT NULL)";
	     db.execSQL(sqlTblProducts);
	     
	     //Saloons Table
	     String sqlTblSaloons = "CREATE TABLE saloons (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			   		    "Description TEXT NULL, Rows SMALLINT NOT NULL, Columns SMALLINT NOT NULL, LastModified DATETIME NOT NULL)";
	    db.execSQL(sqlTblSaloons);
	     
	    //Stands Table
	    String sqlTblStands = "CREATE TABLE stands (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
		     		          "Description TEXT NULL, TicketPrint VARCHAR( 255 ) NOT NULL, WorkDate DATETIME NOT NULL," +
		     		          " LastModified DATETIME NOT NULL)";
	    db.execSQL(sqlTblStands);
	     
	    //Tables Table
	    String sqlTblTables = "CREATE TABLE tables (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			   		   "Description TEXT NULL, Saloon INTEGER NOT NULL, Paxs INTEGER NOT NULL," +
	       			   		   " Type INTEGER NOT NULL, Row SMALLINT NOT NULL, Column SMALLINT NOT NULL, Width SMALLINT NOT NULL," +
	       			   		   " Height SMALLINT NOT NULL, TypeDesc TEXT NULL, Taken BIT NOT NULL, LastModified DATE DEFAULT 0 NOT NULL)";
	    db.execSQL(sqlTblTables);
	     
	    //Cancellation Reasons Table
	    String sqlTblReasons = "CREATE TABLE cancellationReasons (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			   		   "Description TEXT NULL, Type INTEGER NOT NULL, TypeDescription TEXT NULL, LastModified DATETIME NOT NULL)";
	    db.execSQL(sqlTblReasons); 
	    
	    //Separators Table
	    String sqlTblSeparators = "CREATE TABLE separators (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	     			  			  "Description TEXT NULL, Orden INTEGER NOT NULL, LastModified DATETIME NOT NULL)";
	    db.execSQL(sqlTblSeparators);
	      
	    //Menus Table
	    String sqlTblmenus = "CREATE TABLE menus (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	      	  		   		 "Description TEXT NULL, LastModified DATETIME NOT NULL)";
	    db.execSQL(sqlTblmenus);
	    
	     //Tickets Table
	     String sqlTblTickets = "CREATE TABLE tickets (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, " +
	       			   		    "Description TEXT NULL, StandId INTEGER NOT NULL, CashierId INTEGER NOT NULL, TableId INTEGER NOT NULL)";
	    db.execSQL(sqlTblTickets);
	     
	    //Users Table
	    String sqlTblUsers = "CREATE TABLE users (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, Username TEXT NULL, " +
	       			   		 "Password TEXT NULL, Description TEXT NULL, Internal BIT NOT NULL DEFAULT 0," +
	       			   		 " Code TEXT NULL, AllowDraw BIT NOT NULL DEFAULT 1, LastModified DATE DEFAULT 0 NOT NULL)";
	    db.execSQL(sqlTblUsers);
	    
	    //Stand Cashiers Table  
	    String sqlTblCashierStand = "CREATE TABLE StandCashierTbl ( Id INTEGER PRIMARY KEY NOT NULL,GlobalId TEXT NOT NULL, " +
        							"Stand INTEGER NOT NULL CONSTRAINT [FK_StandCashierTbl_Stand_StandTbl_Id] REFERENCES" +
        							" stands (Id) ON DELETE CASCADE ON UPDATE CASCADE,Cashier INTEGER NOT NULL CONSTRAINT" +
        							" [FK_StandCashierTbl_Cashier_CashierTbl_Id] REFERENCES cashiers (Id) ON DELETE CASCADE ON UPDATE CASCADE);";
        db.execSQL(sqlTblCashierStand);
      
	
        //Stand Saloons Table
        String sqlTblSaloonStand = "CREATE TABLE StandSaloonTbl (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, Stand " +
        		 					"INTEGER NOT NULL, Saloon INTEGER NOT NULL, Orden smallint DEFAULT 0 NOT NULL, CONSTRAINT " +
        		 					"[FK_StandSaloonTbl_0] FOREIGN KEY ([Saloon]) REFERENCES saloons (Id) ON DELETE " +
        		 					"CASCADE ON UPDATE CASCADE, CONSTRAINT [FK_StandSaloonTbl_1] FOREIGN KEY ([Stand]) REFERENCES " +
        		 					"stands (Id) ON DELETE CASCADE ON UPDATE CASCADE);";
        db.execSQL(sqlTblSaloonStand);
        
        
        //Product Stand Categories Table
        String sqlProdStandCats = "CREATE TABLE ProductStandCategoryTbl (Id INTEGER PRIMARY KEY NOT NULL,GlobalId TEXT NOT NULL, Category_Id INTEGER, " +
        			              "Product_Id INTEGER, Stand_Id INTEGER, Order_Id INTEGER NULL, LastModified DATE " +
        			              "DEFAULT 0 NOT NULL, CONSTRAINT [FK_StandCategoryTbl_0] FOREIGN KEY ([Stand_Id]) " +
        			              "REFERENCES stands (Id) ON DELETE CASCADE ON UPDATE CASCADE, " +
        			              "CONSTRAINT [FK_StandCategoryTbl_1] FOREIGN KEY ([Product_Id]) REFERENCES products (Id) ON DELETE CASCADE ON UPDATE CASCADE," +
        			              "CONSTRAINT [FK_StandCategoryTbl_2] FOREIGN KEY ([Category_Id]) " +
        			              "REFERENCES categories (Id) ON DELETE CASCADE ON UPDATE CASCADE);";
        
        db.execSQL(sqlProdStandCats);

        //Product Menus Separators Table
        String sqlProdMenuSeparators = "CREATE TABLE ProductMenuSeparatorTbl (Id INTEGER PRIMARY KEY NOT NULL,GlobalId TEXT NOT NULL, Separator_Id INTEGER, " +
        		 					   "Product_Id INTEGER, Menu_Id INTEGER, Order_Id INTEGER NULL, " +
        		 					   "AdditionalDescription TEXT NULL, LastModified DATE DEFAULT 0 NOT NULL, " +
        		 					   "CONSTRAINT [FK_ProductMenuSeparatorTbl_0] FOREIGN KEY ([Menu_Id]) REFERENCES menus (Id) " +
        		 					   "ON DELETE CASCADE ON UPDATE CASCADE, " +
        		 					   "CONSTRAINT [FK_ProductMenuSeparatorTbl_1] FOREIGN KEY ([Product_Id]) " +
        		 					   "REFERENCES products (Id) ON DELETE CASCADE ON UPDATE CASCADE," +
        		 					   "CONSTRAINT [FK_ProductMenuSeparatorTbl_2] FOREIGN KEY ([Separator_Id]) " +
        		 					   "REFERENCES separators (Id) ON DELETE CASCADE ON UPDATE CASCADE);";
        db.execSQL(sqlProdMenuSeparators);
     }
	  

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion,
	    int newVersion){
	   
		 // oldVersion and newVersion are used only in this log line. Every upgrade is handled the
		 // same way, whatever the version gap.
		 Log.w("DeveloperTag", "Upgrading database from version " 
	        + oldVersion + " to " + newVersion + ", which will destroy " +
	       "all old data");
			 //Tables to drop
		 	 String sqlDropCashiers = "DROP TABLE IF EXISTS cashiers";
	    	 db.execSQL(sqlDropCashiers);
	    
	    	 String sqlDropCategories = "DROP TABLE IF EXISTS categories";
	    	 db.execSQL(sqlDropCategories);
	    
	    	 String sqlDropOrders = "DROP TABLE IF EXISTS orders";
	    	 db.execSQL(sqlDropOrders);
	    
	    	 String sqlDropProducts = "DROP TABLE IF EXISTS products";
	    	 db.execSQL(sqlDropProducts);
	     
	    	 String sqlDropSaloons = "DROP TABLE IF EXISTS saloons";
	    	 db.execSQL(sqlDropSaloons);
	     
	    	 String sqlDropStands = "DROP TABLE IF EXISTS stands";
	    	 db.execSQL(sqlDropStands);
	     
	    	 String sqlDropTables = "DROP TABLE IF EXISTS tables";
	    	 db.execSQL(sqlDropTables);
	     
	    	 String sqlDropTickets = "DROP TABLE IF EXISTS tickets";
	    	 db.execSQL(sqlDropTickets);
	     
	    	 String sqlDropUsers = "DROP TABLE IF EXISTS users";
	    	 db.execSQL(sqlDropUsers);
	     
	    	 String sqlDropReasons = "DROP TABLE IF EXISTS cancellationReasons";
	    	 db.execSQL(sqlDropReasons);
	     
	    	 String sqlDropSeparators = "DROP TABLE IF EXISTS separators";
	    	 db.execSQL(sqlDropSeparators);
	     
	    	 String sqlDropMenus = "DROP TABLE IF EXISTS menus";
	    	 db.execSQL(sqlDropMenus);
	     
	    	 String sqlCashierStand = "DROP TABLE IF EXISTS StandCashierTbl";
	    	 db.execSQL(sqlCashierStand);
	    
	    	 String sqlSaloonStand = "DROP TABLE IF EXISTS StandSaloonTbl";
	    	 db.execSQL(sqlSaloonStand);
	     
	    	 String sqlProdStandCats = "DROP TABLE IF EXISTS ProductStandCategoryTbl";
	    	 db.execSQL(sqlProdStandCats);

	    	 String sqlDropProdMenuSeparators = "DROP TABLE IF EXISTS ProductMenuSeparatorTbl";
	    	 db.execSQL(sqlDropProdMenuSeparators);
	     
	    	 // InternalDataTbl is dropped as well, so the LastModified row goes back to its seeded
	    	 // value when onCreate runs next.
	    	 String sqlDropInternalDataTbl = "DROP TABLE IF EXISTS InternalDataTbl";
	    	 db.execSQL(sqlDropInternalDataTbl);
	     
	    	 // Rebuilds every table from scratch in the same connection, leaving the schema as a
	    	 // fresh install would have it but with no data except the seed row.
	    	 onCreate(db);
	 }


	 /**
	  * tableName is joined into the SQL as is, so it must be a plain table identifier. Naming a
	  * table that does not exist is not an error because of IF EXISTS.
	  */
	 public void DropTable(SQLiteDatabase database,String tableName)
		{
			database.execSQL("DROP TABLE IF EXISTS "+ tableName);
		}
	 
	 /**
	  * execSQL runs one statement and returns no rows, so this suits DDL, INSERT, UPDATE or
	  * DELETE, not SELECT.
	  */
	 public void ExcecuteQuery(SQLiteDatabase database,String sqlQuery)
		{
		 database.execSQL(sqlQuery);
		}
	 
	 /**
	  * Creating the table is repeatable, but the insert runs on every call. Calling this on a
	  * database that already has the table adds another LastModified row with a new Id from the
	  * INTEGER PRIMARY KEY.
	  */
	 public void CreateInternalDataTbl(SQLiteDatabase database)
		{
		String sqlTblInternalData = "CREATE TABLE IF NOT EXISTS InternalDataTbl (Id INTEGER PRIMARY KEY NOT NULL, Name TEXT NOT NULL, Value TEXT NULL)";
		database.execSQL(sqlTblInternalData);
		 //Initialize Default (first) LastModified value
        ContentValues internalData = new ContentValues();
        internalData.put("Name", "LastModified");
		// A fixed timestamp in year-month-day hour:minute:second text form, used as the starting
		// LastModified value.
		internalData.put("Value", "1989-01-10 16:00:00");
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; this method discards
		// that result.
		database.insert("InternalDataTbl", null,internalData);
		}
	 
	 public void CreateUsersTable(SQLiteDatabase database)
		{
			// Dropping first means every stored user row is lost, and the table comes back empty
			// with the same columns as in onCreate.
			database.execSQL("DROP TABLE IF EXISTS users");
		     String sqlTblUsers = "CREATE TABLE users (Id INTEGER PRIMARY KEY NOT NULL, GlobalId TEXT NOT NULL, Username TEXT NULL, " +
		       			   		 "Password TEXT NULL, Description TEXT NULL, Internal BIT NOT NULL DEFAULT 0," +
		       			   		 " Code TEXT NULL, AllowDraw BIT NOT NULL DEFAULT 1, LastModified DATE DEFAULT 0 NOT NULL)";
		     database.execSQL(sqlTblUsers);
		}
	 
	 /**
	  * Drops the same tables as onUpgrade but does not recreate them. A null database does
	  * nothing. Dropping tables leaves the database's stored version unchanged, so
	  * SQLiteOpenHelper will not call onCreate again on its own, and the caller must rebuild the
	  * schema itself, for example by calling onCreate with the same database.
	  */
	 public void dropEntireDataBase(SQLiteDatabase db)
		{
		 if(db!=null)
		 {
			 String sqlDropCashiers = "DROP TABLE IF EXISTS cashiers";
			 db.execSQL(sqlDropCashiers);
      
			 String sqlDropCategories = "DROP TABLE IF EXISTS categories";
			 db.execSQL(sqlDropCategories);
      
			 String sqlDropOrders = "DROP TABLE IF EXISTS orders";
			 db.execSQL(sqlDropOrders);
      
			 String sqlDropProducts = "DROP TABLE IF EXISTS products";
			 db.execSQL(sqlDropProducts);
      
			 String sqlDropSaloons = "DROP TABLE IF EXISTS saloons";
			 db.execSQL(sqlDropSaloons);
      
			 String sqlDropStands = "DROP TABLE IF EXISTS stands";
			 db.execSQL(sqlDropStands);
      
			 String sqlDropTables = "DROP TABLE IF EXISTS tables";
			 db.execSQL(sqlDropTables);
      
			 String sqlDropTickets = "DROP TABLE IF EXISTS tickets";
			 db.execSQL(sqlDropTickets);
      
			 String sqlDropUsers = "DROP TABLE IF EXISTS users";
			 db.execSQL(sqlDropUsers);
      
			 String sqlDropReasons = "DROP TABLE IF EXISTS cancellationReasons";
			 db.execSQL(sqlDropReasons);
      
			 String sqlDropMenus = "DROP TABLE IF EXISTS menus";
			 db.execSQL(sqlDropMenus);
      
			 String sqlDropSeparators = "DROP TABLE IF EXISTS separators";
			 db.execSQL(sqlDropSeparators);
      
			 String sqlDropCashierStand = "DROP TABLE IF EXISTS StandCashierTbl";
			 db.execSQL(sqlDropCashierStand);
     
			 String sqlDropSaloonStand = "DROP TABLE IF EXISTS StandSaloonTbl";
			 db.execSQL(sqlDropSaloonStand);
      
			 String sqlDropProdStandCats = "DROP TABLE IF EXISTS ProductStandCategoryTbl";
			 db.execSQL(sqlDropProdStandCats);
			 
			 String sqlDropProdMenuSeparators = "DROP TABLE IF EXISTS ProductMenuSeparatorTbl";
			 db.execSQL(sqlDropProdMenuSeparators);
			 
			 // Removing InternalDataTbl also removes the LastModified row, so
			 // CreateInternalDataTbl or onCreate must run before that value can be read again.
			 String sqlDropInternalDataTbl = "DROP TABLE IF EXISTS InternalDataTbl";
			 db.execSQL(sqlDropInternalDataTbl);
		 }
		}
	 
}
