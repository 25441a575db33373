/*
 * Keeps locally saved login accounts in an SQLite table named UserInfo, one row per user name,
 * holding a numeric Id, the stored password text and a flag column K that marks the default
 * account. Each Account carries a name, a password and a Context. Every database method opens its
 * own DatabaseHelper and writable database and closes both in finally, so no connection is held
 * between calls. The Context constructor creates the table, and GetDefault and Get build such an
 * Account first, so the table exists before they query it. SQL failures are caught and become an
 * empty Account, an empty list or false.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 本地用户信息类
 * 包含:用户ID/用户名/用户密码/是否已加密等信息
 * 以及与本地登录相关的本地持久化存储方法
 */
public class Account {

    /**
     * 当前用户的持久化存储在本地的用户ID
     */
    public int UserId = -1;
    
    /**
     * 当前用户的持久化存储在本地的用户名
     */
    private String UserName = "";

    /**
     * 当前加载的用户是否为字串密码(仅在读取时有效)
     */
    public boolean IsOriginalPassWord = false;

    /**
     * 当前用户的持久化存储在本地的用户密码
     */
    private String PassWord = "";

    /**
     * 应用程序上下文对象
     */
    private Context context;
    
    /**
     * 本地表名
     */
    final static String TableName = "UserInfo";
    
    /**
     * 本地表字段名
     */
    final static String[] TableColumn = new String[] { "Id", "Name", "Value", "K" };
    
    /**
     * 创建新的Account对象,该对象的属性为空
     * @param context 应用程序上下文对象
     */
    public Account(Context context){
        this.context = context;
        // Without a context the object only holds values, and no table is created.
        if(this.context != null){
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper = new DatabaseHelper(context, null);
    			db = Helper.getWritableDatabase();
    			// Name is the primary key, so a user name fits in only one row. Id is a plain
    			// INTEGER that Save assigns itself, and Save writes 1 to K to mark the default and
    			// 0 to clear it.
    			db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " ("+TableColumn[0]+" INTEGER," + TableColumn[1] + " VARCHAR PRIMARY KEY," + TableColumn[2] + " VARCHAR," + TableColumn[3] + " INTEGER);");
    		}catch (SQLException SE){
    		}finally{
    			// The database is closed before its helper. Both are null-checked because either
    			// the helper construction or getWritableDatabase can throw first.
    			if (db != null){
    				db.close();
    			}
    			if (Helper != null){
    				Helper.close();
    			}
    		}
    	}
    }
    
    /**
     * 创建新的Account对象,该对象的属性为空
     */
    public Account(){}
    
    /**
     * @param UserId 当前用户ID
     * @param UserName 当前用户名
     * @param PassWord 当前用户密码
     */
    public Account(int UserId, String UserName, String PassWord){
        this.UserId = UserId;
        // Names and passwords are trimmed and null becomes empty, so whitespace-only input counts
        // as missing in IsCompleteInfo.
        this.UserName = UserName == null ? "" : UserName.trim();
        this.PassWord = PassWord == null ? "" : PassWord.trim();
    }
    
    /**
     * @param context 应用程序上下文对象
     * @param UserId 当前用户ID
     * @param UserName 当前用户名
     * @param PassWord 当前用户密码
     */
    public Account(Context context, int UserId, String UserName, String PassWord){
        this.context = context;
        this.UserId = UserId;
        this.UserName = UserName == null ? "" : UserName.trim();
        this.PassWord = PassWord == null ? "" : PassWord.trim();
    }
    
    /**
     * @param UserName 当前用户名
     * @param PassWord 当前用户密码
     */
    public Account(String UserName, String PassWord){
        this.UserName = UserName == null ? "" : UserName.trim();
        this.PassWord = PassWord == null ? "" : PassWord.trim();
    }

    /**
     * @param context  应用程序上下文对象
     * @param UserName 当前用户名
     * @param PassWord 当前用户密码
     */
    public Account(Context context, String UserName, String PassWord){
        this.context = context;
        this.UserName = UserName == null ? "" : UserName.trim();
        this.PassWord = PassWord == null ? "" : PassWord.trim();
    }
    
    /* <Get UserName> */

    /**
     * 获取当前用户名
     * @return String 用户名
     */
    public String getUserName(){
    	return UserName == null ? "" : UserName;
    }

    /* </Get UserName> */
    
    /* <Set PassWord> */

    /**
     * 设置当前用户密码,并立即更新加密方式为:[无加密]
     * @param PassWord 当前用户密码
     */
    public void setPassword(String PassWord){
        this.PassWord = PassWord == null ? "" : PassWord.trim();
        // This overload always clears IsOriginalPassWord; only the two-argument overload can set
        // it to true.
        this.IsOriginalPassWord = false;
    }

    /**
     * 设置当前用户密码,并立即更新加密方式为:[是否已加密]
     * @param PassWord 当前用户密码
     * @param IsOriginal 是否已加密
     */
    public void setPassword(String PassWord,boolean IsOriginal) {
        this.PassWord = PassWord == null ? "" : PassWord.trim();
        this.IsOriginalPassWord = IsOriginal;
    }
    
    /* </Set PassWord> */
    
    /* <Get PassWord> */

    /**
     * 获取当前用户密码
     * @return String 用户密码
     */
    public String getPassWord(){
    	return PassWord == null ? "" : PassWord;
    }

    /* </Get PassWord> */
    
    /**
     * 判断当前用户信息是否完整?
     * @return boolean 用户信息完整true/用户信息不完整false
     */
    public boolean IsCompleteInfo(){
    	// True only when both the trimmed name and the trimmed password are non-empty; for
    	// example, name "bob" with password "  " gives false.
    	return this.getUserName().trim().length() == 0 ? false : this.getPassWord().trim().length() == 0 ? false : true;
    }
    
    /**
     * 返回本地数据库中已被标记为默认的用户信息
     * @param context 应用程序上下文对象
     * @return Account 已被标记为默认的用户信息对象
     */
    public Account GetDefault(Context context){
    	// The given context is kept on this object, so later calls made without a context use it
    	// too.
    	this.context = context;
    	return this.GetDefault();
    }
    
    /**
     * 返回本地数据库中已被标记为默认的用户信息
     * @return Account 已被标记为默认的用户信息对象
     */
    public Account GetDefault(){
    	// Building the fallback with the context runs the CREATE TABLE in the constructor, so the
    	// query below also works on a fresh database. The fallback has UserId -1 and an empty name
    	// and password.
    	Account defalutAccount = new Account(context);
    	if(context != null){
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper = new DatabaseHelper(context, null);
    			db = Helper.getWritableDatabase();
    			Cursor cs = db.query(TableName, TableColumn, TableColumn[3] + "=1", null, null, null, null);
    			// Only exactly one row with K=1 counts as the default; zero or several matching
    			// rows both return the empty fallback.
    			if(cs.getCount() == 1){
    				cs.moveToFirst();
    				int id = cs.getInt(0);
    				String name = cs.getString(1);
    				String password = cs.getString(2);
    				// The loaded account gets the stored Id, while IsOriginalPassWord stays false.
    				defalutAccount = new Account(context, id, name, password);
    			}
    			cs.close();
    		}catch (SQLException SE){
    			defalutAccount = new Account(context);
    		}finally{
    			if (db != null){
    				db.close();
    			}
    			if (Helper != null){
    				Helper.close();
    			}
    		}
    	}
    	return defalutAccount;
    }
    
    /**
     * 返回当前应用程序下用户信息列表
     * @param context 应用程序上下文对象
     * @return ArrayList<String> 用户信息列表
     */
    public ArrayList<String> GetNameList(Context context){
    	// Returns null when context is null. Returns an empty list when the query throws, for
    	// example when the table was never created through the Account(Context) constructor.
    	ArrayList<String> list = null;
    	if(context != null){
    		list = new ArrayList<String>();
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper = new DatabaseHelper(context, null);
    			db = Helper.getWritableDatabase();
    			Cursor cs = db.query(TableName, TableColumn, null, null, null, null, null);
    			if (cs.getCount() > 0){
    				while (cs.moveToNext()){
    					// Each row adds its Name column, trimmed, in the order the query returns
    					// them.
    					list.add(cs.getString(1).trim());
    				}
    			}
    			cs.close();
    		}catch (SQLException SE){
    			list.clear();
    		}finally{
    			if (db != null){
    				db.close();
    			}
    			if (Helper != null){
    				Helper.close();
    			}
    		}
    	}
    	return list;
    }
    
    /**
     * 返回当前应用程序下用户信息列表
     * @return ArrayList<String> 用户信息列表
     */
    public ArrayList<String> GetNameList(){
    	return GetNameList(context);
    }
    
    /**
     * 获取指定的用户信息
     * @param context 应用程序上下文对象
     * @param name 用户名称
     * @return 用户信息
     */
    public Account Get(Context context, String name){
    	// Like GetDefault, this keeps the given context for later calls.
    	this.context = context;
    	return this.Get(name);
    }
    
    /**
     * 获取指定的用户信息
     * @param name 用户名称
     * @return 用户信息
     */
    public Account Get(String name){
		Account acc = new Account(context);
		if((this.context != null) && (name != null)){
			name = name.trim();
			// A blank name skips the database and returns the empty account.
			if (name.length() > 0){
				DatabaseHelper Helper = null;
				SQLiteDatabase db = null;
				try{
					Helper = new DatabaseHelper(context, null);
					db = Helper.getWritableDatabase();
					Cursor cs = db.query(TableName, TableColumn, TableColumn[1] + "=?", new String[] { name }, null, null, null);
					if (cs.getCount() == 1){
						cs.moveToFirst();
						// Only name and password are copied, so the returned account keeps UserId
						// -1 even though the row has an Id.
						acc = new Account(context, cs.getString(1), cs.getString(2));
					}
					cs.close();
				}catch (SQLException SE){
					acc = new Account(context);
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
    	return acc;
    }
    
    /**
     * 储存当前用户信息到本地
     * @param SetDefault 是否将当前用户信息设置为登录时默认所使用的本地用户信息
     * @param SavePassWord 是否保存当前用户信息的密码
     * @return boolean 储存结果true/false
     */
    public boolean Save(boolean SetDefault, boolean SavePassWord){
    	// Saves this object's own name and password; if no context was set earlier, the call
    	// returns false.
    	return this.Save(this.getUserName(), this.getPassWord(), SetDefault, SavePassWord);
    }
    
    /**
     * 储存当前用户信息到本地
     * @param context 应用程序上下文对象
     * @param SetDefault 是否将当前用户信息设置为登录时默认所使用的本地用户信息
     * @param SavePassWord 是否保存当前用户信息的密码
     * @return boolean 储存结果true/false
     */
    public boolean Save(Context context, boolean SetDefault, boolean SavePassWord){
    	this.context = context;
    	return this.Save(this.getUserName(), this.getPassWord(), SetDefault, SavePassWord);
    }
    
    /**
     * 储存当前用户信息到本地
     * @param context 应用程序上下文对象
     * @param UserName 用户名称
     * @param PassWord 用户密码
     * @param SetDefault 是否将当前用户信息设置为登录时默认所使用的本地用户信息
     * @param SavePassWord 是否保存当前用户信息的密码
     * @return boolean 储存结果true/false
     */
    public boolean Save(Context context, String UserName, String PassWord, boolean SetDefault, boolean SavePassWord){
    	this.context = context;
    	return this.Save(UserName, PassWord, SetDefault, SavePassWord);
    }
    
    /**
     * 储存当前用户信息到本地
     * @param UserName 用户名称
     * @param PassWord 用户密码
     * @param SetDefault 是否将当前用户信息设置为登录时默认所使用的本地用户信息
     * @param SavePassWord 是否保存当前用户信息的密码
     * @return boolean 储存结果true/false
     */
    public boolean Save(String UserName, String PassWord, boolean SetDefault, boolean SavePassWord){
		boolean result = false;
    	// A null context or name returns false without opening the database.
    	if(this.context != null && UserName != null){
    		UserName=UserName.trim();
    		if(PassWord==null){
				PassWord="";
			}else{
				PassWord=PassWord.trim();
			}
    		DatabaseHelper Helper = null;
    		SQLiteDatabase db = null;
    		try{
    			Helper=new DatabaseHelper(context, null);
    			db=Helper.getWritableDatabase();
				Cursor cs = db.query(TableName, TableColumn, TableColumn[1] + "=?", new String[] { UserName }, null, null, null);
				// An existing row with this name is updated or removed and keeps its Id.
				if (cs.getCount() == 1){
					Account acc = new Account();
					cs.moveToFirst();
					acc.UserId = cs.getInt(0);
					acc.UserName = UserName;
					acc.setPassword(PassWord);
					// Within one transaction, K is first reset to 0 on every row, so a successful
					// default update leaves this row as the only one marked. If the following
					// update or delete changes no row, the transaction is not marked successful,
					// and the reset is rolled back too.
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					cv.put(TableColumn[3], 0);
					db.update(TableName, cv, null, null);
					int i = 0;
					if (SetDefault){
						cv.clear();
						cv.put(TableColumn[1], acc.getUserName());
						cv.put(TableColumn[3], 1);
						// With SavePassWord false the user stays stored but the password is
						// blanked, so GetDefault later returns an incomplete account.
						if (SavePassWord){
							cv.put(TableColumn[2], acc.getPassWord());
						}
						else{
							cv.put(TableColumn[2], "");
						}
						i = db.update(TableName, cv, TableColumn[0] + "=" + acc.UserId, null);
					}
					else{
						// Saving an existing user without SetDefault deletes that user's row.
						i = db.delete(TableName, TableColumn[0] + "=" + acc.UserId, null);
					}
					if (i > 0){
						db.setTransactionSuccessful();
						result = true;
					}
					cs.close();
					db.endTransaction();
				}else{
					// A name not yet stored is inserted only when SetDefault is true; otherwise
					// nothing is written and the result stays false.
					if (SetDefault){
						Account acc = new Account();
						cs.moveToFirst();
						acc.UserId = 0;
						acc.UserName = UserName;
						if (SavePassWord){
							acc.setPassword(PassWord);
						}
						else{
							acc.setPassword("");
						}
						// The new Id is one more than the largest stored Id; for example, stored
						// Ids 1 and 3 give 4. The aggregate query returns a single row.
						cs=db.rawQuery("SELECT MAX(" + TableColumn[0] + ") FROM "+ TableName,null);
						if(cs.getCount()>0){
							cs.moveToFirst();
							acc.UserId=cs.getInt(0)+1;
						}
						cs.close();
						db.beginTransaction();
						ContentValues cv = new ContentValues();
						cv.put(TableColumn[0], acc.UserId);
						cv.put(TableColumn[1], acc.getUserName());
						cv.put(TableColumn[2], acc.getPassWord());
						cv.put(TableColumn[3], 1);
						// insert returns the new row id, or -1 when it fails, so only a positive
						// value commits the transaction.
						int i = (int) db.insert(TableName, null, cv);
						if (i > 0){
							db.setTransactionSuccessful();
							result = true;
						}
						db.endTransaction();
					}
				}
    		}catch (SQLException SE){
    			result = false;
    		}finally{
    			if (db != null){
    				db.close();
    			}
    			if (Helper != null){
    				Helper.close();
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * 删除当前用户对象对应的本地存储信息
     * @return boolean 删除结果true/false
     */
    public boolean Del(){
    	// Deletes the row matching this object's current name.
    	return this.Del(this.getUserName());
    }
    
    /**
     * 删除当前用户对象对应的本地存储信息
     * @param context 应用程序上下文对象
     * @param UserName 用户名称
     * @return boolean 删除结果true/false
     */
    public boolean Del(Context context, String UserName){
    	this.context = context;
    	return this.Del(UserName);
    }
    
    /**
     * 删除当前用户对象对应的本地存储信息
     * @param UserName 用户名称
     * @return boolean 删除结果true/false
     */
    public boolean Del(String UserName){
    	boolean result = false;
    	if(this.context != null && UserName != null){
    		UserName = UserName.trim();
    		// A blank name returns false without opening the database.
    		if (UserName.length() > 0){
    			DatabaseHelper Helper = null;
    			SQLiteDatabase db = null;
    			try{
    				Helper = new DatabaseHelper(context, null);
    				db = Helper.getWritableDatabase();
    				// The row is found by name first, and then deleted by its Id.
    				Cursor cs = db.query(TableName, TableColumn, TableColumn[1] + "=?", new String[] { UserName }, null, null, null);
    				if (cs.getCount() == 1){
    					cs.moveToFirst();
    					int i = db.delete(TableName, TableColumn[0] + "=" + String.valueOf(cs.getInt(0)), null);
    					if (i > 0){
							result = true;
						}
    				}
    				cs.close();
    			}catch (SQLException SE){
    				result = false;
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
    	return result;
    }
}
