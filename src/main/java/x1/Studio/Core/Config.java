/*
 * Stores named on/off settings in an SQLite table named Config, with the setting name as primary
 * key and the value as text. The Context constructor creates the table. Get and Set each open and
 * close their own connection and assume the table exists. On an SQL failure they return false or
 * write nothing. Get reports true only for a stored "1", so a setting that was never written reads
 * as false.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class Config{
	
    public final String TableName = "Config";
    
    /**
     * This constructor does not create the table.
     */
    public Config(){};

    public Config(Context context){
    	if(context != null){
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper = new DatabaseHelper(context, null);
    			db = Helper.getWritableDatabase();
    			String sql = "CREATE TABLE IF NOT EXISTS "+TableName+" (Name VARCHAR PRIMARY KEY,Value VARCHAR);";
                db.execSQL(sql);
    		}catch(SQLException SE){
    		}finally{
    			if(db != null){
    				db.close();
    			}
    			if(Helper != null){
    				Helper.close();
    			}
    		}
    	}
    }
    
	public boolean Get(Context context, String name) {
		boolean result = false;
		if(context != null){
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper = new DatabaseHelper(context, null);
    			db = Helper.getWritableDatabase();
    			String[] TableColumn = new String[]{"Name","Value"};
    			// String.valueOf turns a null name into the text "null". The equals check below
    			// still rejects it, so a null name always yields false.
    			Cursor cs = db.query(TableName, TableColumn, "Name=?", new String[]{String.valueOf(name)}, null, null, null);
    			if(cs.getCount()==1){
    				if(cs.moveToFirst()){
    					String storedName = cs.getString(0);
    					if(storedName != null && storedName.equals(name)) {
    						String storedValue = cs.getString(1);
    						// Set binds a boolean as 1 or 0, and the VARCHAR column keeps it as
    						// text. True is therefore read back as "1", and any other value counts
    						// as false.
    						if (storedValue != null && storedValue.equals("1")) {
    							result = true;
    						}
    					}
    				}
    			}
    			cs.close();
    		}catch (SQLException SE){
    		}finally{
    			if (db != null) {
    				db.close();
    			}
    			if (Helper != null) {
    				Helper.close();
    			}
    		}
    	}
		return result;
    }
	
    public void Set(Context context,String name, boolean value){
   		if(context != null){
   			DatabaseHelper Helper = null;
   			SQLiteDatabase db = null;
   			try{
   				Helper = new DatabaseHelper(context, null);
                db = Helper.getWritableDatabase();
   				String[] TableColumn = new String[]{"Name","Value"};
   				// The existence check runs, and its cursor is closed, before the transaction
   				// begins.
   				Cursor cs = db.query(TableName, TableColumn, "Name=?", new String[]{String.valueOf(name)}, null, null, null);
   				int count = cs.getCount();
   				cs.close();
   				db.beginTransaction();
   				// One match updates that row; otherwise a new row is inserted. insert reports
   				// failure as -1 instead of throwing.
   				if (count == 1) {
                    ContentValues cv = new ContentValues();
                    cv.clear();
                    cv.put("Name", name);
                    cv.put("Value", value);
                    count = db.update(TableName, cv, "Name=?", new String[]{String.valueOf(name)});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.clear();
                    cv.put("Name", name);
                    cv.put("Value", value);
                    count = (int) db.insert(TableName, null, cv);
                }
   				// Commits only when a row was updated or inserted; otherwise endTransaction rolls
   				// the write back.
   				if (count > 0){
                    db.setTransactionSuccessful();
                }
   				db.endTransaction();
   			}catch (SQLException SE){
   			}finally{
   				if (db != null){
                    db.close();
                }
   				if (Helper != null){
   					Helper.close();
   				}
   			}
   		}
   	}
}
