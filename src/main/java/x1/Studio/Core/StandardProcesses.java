/*
 * Stores one boolean setting in the shared Config table of the app's SQLite database, under the
 * fixed key held in KeyName. The constructor creates that table if it is absent. Set looks the key
 * up and either updates the existing row or inserts a new one inside a transaction, and Get reads
 * it back as true only when the stored text is "1". Each call opens its own DatabaseHelper and
 * database and closes both before returning. A null context makes every method do nothing, and SQL
 * errors are swallowed, so Get then falls back to false.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * 1.标准处理类
 * 2.保存一个布尔配置值
 * 3.在对应的 Config 表中 KeyName 为 StandardProcesses
 */
public class StandardProcesses {
    /**
     * Must name the same table the constructor creates; it is passed to query, update and insert.
     */
    private String TableName = "Config";
    /**
     * Set and Get build their where clause by wrapping this key in single quotes, so it must not
     * contain a quote character.
     */
    private String KeyName = "StandardProcesses";
    /**
     * 标准处理类构造函数
     * 用于初始化数据库表
     * @param context 安卓上下文
     */
    public StandardProcesses(Context context){
        // With a null context no table is created and no error is raised.
        if(context != null){
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                mHelper = new DatabaseHelper(context,null);
                mDb = mHelper.getWritableDatabase();
                String SqlCreateTable =
                        "CREATE TABLE IF NOT EXISTS Config " +
                                "(Name VARCHAR PRIMARY KEY," +
                                "Value VARCHAR);";
                // IF NOT EXISTS makes repeated construction harmless, and Name being the primary
                // key keeps at most one row per key, so the count seen by Set and Get is 0 or 1.
                mDb.execSQL(SqlCreateTable);
            }
            catch (SQLException ex){ }
            finally {
                // The database is closed before its helper, and both are closed even when an
                // SQLException was caught.
                if(mDb != null)mDb.close();
                if(mHelper != null)mHelper.close();
            }
        }
    }
    /**
     * 设置配置值
     * @param context 安卓上下文
     * @param AutoClose 要保存的标志值
     */
    public void Set(Context context,boolean AutoClose){
        if(context != null){
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                //获取数据库Helper对象
                mHelper = new DatabaseHelper(context,null);
                //获取可写数据库
                mDb= mHelper.getWritableDatabase();
                //查询条件
                String SqlFindKey = "Name='"+KeyName+"'";
                //要查询的表字段
                String[] ColumnName = { "Name", "Value"};
                //要查询的表名称
                //查询配置表：Config
                Cursor cs = mDb.query(TableName,ColumnName,SqlFindKey,null,null,null,null);
                //获取行数
                int Count = cs.getCount();
                // Only the row count is needed, so the cursor is closed before the transaction
                // begins.
                cs.close();
                //开启事务
                mDb.beginTransaction();
                // After an update rs is the number of rows changed; after an insert it is the new
                // row id cast to int, which is -1 when the insert fails.
                int rs = 0;
                //Count等于1时更新数据，否则插入数据
                if(Count == 1){
                    ContentValues initialValues = new ContentValues();
                    initialValues.clear();
                    initialValues.put("Name",KeyName);
                    // A boolean is bound as the integer 1 or 0, which the VARCHAR column keeps as
                    // text, so true is stored as "1" and matches the check in Get.
                    initialValues.put("Value",AutoClose);
                    String sqlWhere = "Name='"+KeyName+"'";
                    rs = mDb.update(TableName,initialValues,sqlWhere,null);
                }
                else {
                    ContentValues initialValues = new ContentValues();
                    initialValues.clear();
                    initialValues.put("Name",KeyName);
                    initialValues.put("Value",AutoClose);
                    rs = (int) mDb.insert(TableName,null,initialValues);
                }
                // When rs is 0 or -1 the transaction is left unmarked, so endTransaction rolls the
                // change back.
                if(rs > 0)mDb.setTransactionSuccessful();
                //提交事务
                mDb.endTransaction();
            }
            //数据库操作出现异常时忽略
            catch (SQLException ex){}
            //如果数据库句柄不为空的话就执行里面的代码，进行关闭操作
            finally {
                if(mDb != null)mDb.close();
                if(mHelper != null)mHelper.close();
            }
        }
    }

    /**
     * 获取配置值
     * @param context 安卓上下文
     * @return 存储的值为"1"时返回 true，否则返回 false
     */
    public boolean Get(Context context){
        //设置返回默认值
        boolean AutoClose = false;
        // With a null context the default false is returned without touching the database.
        if(context != null){
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                //获取数据库Helper对象
                mHelper = new DatabaseHelper(context,null);
                //获取可写数据库
                mDb= mHelper.getWritableDatabase();
                //查询条件
                String SqlFindKey = "Name='"+KeyName+"'";
                //要查询的表字段
                String[] ColumnName = { "Name", "Value"};
                //要查询的表名称
                //查询配置表：Config
                Cursor cs = mDb.query(TableName,ColumnName,SqlFindKey,null,null,null,null);
                //获取行数
                int Count = cs.getCount();
                // 游标移动到第一行
                // 这里也只有第一行数据
                if(Count == 1 && cs.moveToFirst()){
                    //取出0对应的数据
                    //得到的是Name
                    //获取索引的方式
                    //有两种一种是通过字段名字
                    //一种是通过字段索引来得到
                    //这里用的是通过字段索引来获取数据库字段数据
                    String Name = cs.getString(0);
                    //如果字段名不为空，并且键名等于KeyName
                    if(Name != null && Name.equals(KeyName)) {
                        //取出1对应的数据
                        //得到 Value 的数据
                        String StrValue = cs.getString(1);
                        //如果 Value 的数据不为空，并且等于"1"
                        if(StrValue != null && StrValue.equals("1")){
                            // Only the exact text "1" yields true; "0", null, a missing row or any
                            // other value leaves the result false.
                            AutoClose = true;
                        }
                    }
                }
                // 关闭查询行的游标
                cs.close();
            }
            //数据库操作出现异常时忽略
            catch (SQLException ex){}
            //如果数据库句柄不为空的话就执行里面的代码，进行关闭操作
            finally {
                if(mDb != null)mDb.close();
                if(mHelper != null)mHelper.close();
            }
        }
        // The result is false both when the key is absent and when a query failed, so callers
        // cannot tell the two apart.
        return AutoClose;
    }
}
