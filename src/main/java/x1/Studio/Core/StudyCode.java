/*
 * Manages learned code records in a StudyCode table, where each row holds an auto-increment id, a
 * device id, a code value and an alias. The constructor that takes a Context stores it and creates
 * the table. insert, GetCodeList, Del and Update all use that stored context, so with the
 * no-argument constructor the list call returns null and the others do nothing or fail quietly.
 * GetCodeList returns a device's codes newest first. Del and Update act only when exactly one row
 * matches the trimmed code value. Every operation opens and closes its own database.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习码数据操作类
 * <p>
 * 用于对学习码数据的操作
 */

public class StudyCode {
    /**
     * Shared by every instance operation; it is set by the Context constructor or replaced by
     * Del(Context).
     */
    private Context context = null;
    //操作表
    static final String TableName = "StudyCode";
    //数据表字段名字
    static final String[] TableColumn = {"DevId", "CodeValue", "Alias"};
    //码值
    private String codeValue;
    //别名
    private String alias;

    /**
     * 设置数据库并创建数据表
     *
     * @param context 安卓上下文
     */
    public StudyCode(Context context) {
        this.context = context;
        // A null context leaves the table uncreated; later calls then skip their database work or
        // report failure.
        if (this.context != null) {
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                mHelper = new DatabaseHelper(context, null);
                mDb = mHelper.getWritableDatabase();
                // The auto-increment Id supplies the newest-first order used by GetCodeList. Devid
                // differs in case from "DevId" in TableColumn, but SQLite column names are
                // case-insensitive, so both resolve to the same column.
                String sql =
                        "CREATE TABLE IF NOT EXISTS StudyCode " +
                                "(Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "Devid VARCHAR," +
                                "CodeValue VARCHAR," +
                                "Alias VARCHAR)";
                mDb.execSQL(sql);
            }
            //数据库操作出现异常时忽略
            catch (SQLException ex) {
            }
            //如果数据库句柄不为空的话就执行里面的代码，进行关闭操作
            finally {
                if (mDb != null) mDb.close();
                if (mHelper != null) mHelper.close();
            }
        }
    }

    /**
     * 空构造函数
     */
    public StudyCode() {
    }

    /**
     * 插入数据
     *
     * @param devId     设备id
     * @param codeValue 学习码
     * @param alias     学习码别名
     * @return 插入过程没有异常时返回 true
     */
    public boolean insert(String devId, String codeValue, String alias) {
        // Unlike the other operations, insert has no null-context guard; any exception is printed
        // and turned into a false result.
        DatabaseHelper mHelper = null;
        SQLiteDatabase mDb = null;
        boolean r = false;

        try {
            ContentValues values = new ContentValues();
            values.put("CodeValue", codeValue);
            values.put("Alias", alias);
            values.put("Devid", devId);
            System.out.println("insert:" + codeValue + ";" + alias);
            mHelper = new DatabaseHelper(context, null);
            mDb = mHelper.getWritableDatabase();
            // No duplicate check is made, so the same code value can be stored twice, which later
            // stops Del and Update from acting on it.
            mDb.insert(TableName, null, values);
            // r only shows that no exception was thrown; the row id returned by insert is not
            // examined.
            r = true;

        } catch (Exception e) {
            e.printStackTrace();
            r = false;
        } finally {
            if (mDb != null) mDb.close();
            if (mHelper != null) mHelper.close();
        }

        return r;
    }

    /**
     * 获取学习码列表
     *
     * @param context 安卓上下文
     * @param devId   设备id
     * @return 学习码列表，上下文为空时返回 null，数据库异常时返回空列表
     */
    private List<StudyCodeInfo> GetCodeList(Context context, String devId) {
        // The list stays null when the context is null, which tells callers that no query was
        // attempted.
        List<StudyCodeInfo> list = null;

        if (context != null) {
            list = new ArrayList<StudyCodeInfo>();
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                //获取数据库Helper对象
                mHelper = new DatabaseHelper(context, null);
                //获取可写数据库
                mDb = mHelper.getWritableDatabase();
                //查询条件
                String SqlFindKey = "Devid=?";

                //查询学习码表：StudyCode
                Cursor cs = mDb.query(TableName, TableColumn, SqlFindKey, new String[]{devId}, null, null, "id desc");
                //获取行数
                int Count = cs.getCount();

                // Rows arrive ordered by id descending, so the newest insert comes first. Indexes
                // 1 and 2 follow the TableColumn order, CodeValue then Alias, and index 0 (the
                // device id) is not read.
                if (Count > 0) {
                    while (cs.moveToNext()) {
                        StudyCodeInfo item = new StudyCodeInfo();
                        item.setCodeValue(cs.getString(1));
                        item.setAlias(cs.getString(2));
                        System.out.println(cs.getString(1));
                        list.add(item);
                    }
                }
                cs.close();
            } catch (SQLException ex) {
                // Clearing drops any items added before the failure, so callers get either a full
                // list or an empty one, never a partial one.
                list.clear();
            } finally {
                if (mDb != null) mDb.close();
                if (mHelper != null) mHelper.close();
            }

        }

        return list;
    }

    /**
     * Uses the stored context, so it returns null for an object built with the no-argument
     * constructor.
     */
    public List<StudyCodeInfo> GetCodeList(String devId) {
        return GetCodeList(context, devId);
    }

    /**
     * 设置上下文并删除 CodeValue 等于表名的数据
     *
     * @param context 安卓上下文
     * @return 删除成功返回 true
     */
    public boolean Del(Context context) {
        // Replaces the stored context and then passes the table name itself as the code value, so
        // only a single row whose CodeValue is literally "StudyCode" gets removed.
        this.context = context;
        return Del(TableName);
    }

    /**
     * 删除数据表
     *
     * @param tableName 表名
     * @return 始终返回 false
     */
    public boolean DelTable(String tableName) {
        // isReg is never changed after this line.
        boolean isReg = false;
        //只有安卓上下文不为空才操作数据库
        if (context != null) {
            DatabaseHelper mHelper = null;
            SQLiteDatabase mDb = null;
            try {
                //获取数据库Helper对象
                mHelper = new DatabaseHelper(context, null);
                //获取可写数据库
                mDb = mHelper.getWritableDatabase();
                //删除数据表
                mDb.execSQL("drop table " + tableName);
            } catch (SQLException ex) {
            } finally {
                if (mDb != null) mDb.close();
                if (mHelper != null) mHelper.close();
            }
        }
        return isReg;
    }

    /**
     * 删除一个CodeValue对应的数据
     *
     * @param CodeValue 要删除的码值
     * @return 删除成功返回 true
     */
    public boolean Del(String CodeValue) {
        boolean isDel = false;
        //只有安卓上下文不为空并且 CodeValue 字符串不为空的时候才操作数据库
        if (this.context != null && CodeValue != null) {
            // The trimmed value is used for both the lookup and the delete, so " abc " matches a
            // stored "abc".
            CodeValue = CodeValue.trim();
            //只有长度大于0的时候才操作数据库
            if (CodeValue.length() > 0) {
                DatabaseHelper mHelper = null;
                SQLiteDatabase mDb = null;
                try {
                    //获取Helper类对象
                    mHelper = new DatabaseHelper(context, null);
                    //获取可写数据库
                    mDb = mHelper.getWritableDatabase();
                    //查询条件
                    String SqlFindKey = "CodeValue=?";
                    //查询
                    Cursor cs = mDb.query(TableName, TableColumn, SqlFindKey, new String[]{CodeValue}, null, null, null);
                    //如果查到的行数是1
                    int Count = cs.getCount();
                    // Zero matching rows, or two or more duplicates, delete nothing and return
                    // false.
                    if (Count == 1) {
                        // The return value of moveToFirst is unused, because the cursor serves
                        // only to count matches.
                        cs.moveToFirst();
                        //条件内容
                        String whereClause = "CodeValue=?";
                        //执行删除操作，如果返回值大于0就说明删除的条数大于0
                        if (mDb.delete(TableName, whereClause, new String[]{CodeValue}) > 0)
                            //说明删除成功
                            isDel = true;
                    }
                    // The cursor is closed after the delete, whether or not a row was removed.
                    cs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    if (mDb != null) mDb.close();
                    if (mHelper != null) mHelper.close();
                }
            }
        }
        return isDel;
    }

    /**
     * 修改数据表中对应的数据
     *
     * @param CodeValue 需要修改码的值
     * @param Alias     更新后码对应的别名
     * @return 更新成功返回 true
     */
    public boolean Update(String CodeValue, String Alias) {
        // Applies the same single-match rule as Del(String) and changes only the alias of the
        // matched row.
        System.out.println("update:CodeValue=" + CodeValue);
        boolean isUpdate = false;
        //只有安卓上下文不为空并且 CodeValue 字符串不为空的时候才操作数据库
        if (this.context != null && CodeValue != null) {
            CodeValue = CodeValue.trim();
            //只有长度大于0的时候才操作数据库
            if (CodeValue.length() > 0) {
                DatabaseHelper mHelper = null;
                SQLiteDatabase mDb = null;
                try {
                    //获取Helper类对象
                    mHelper = new DatabaseHelper(context, null);
                    //获取可写数据库
                    mDb = mHelper.getWritableDatabase();
                    //查询条件
                    String SqlFindKey = "CodeValue=?";
                    //查询
                    Cursor cs = mDb.query(TableName, TableColumn, SqlFindKey, new String[]{CodeValue}, null, null, null);
                    //如果查到的行数是1
                    int Count = cs.getCount();
                    // The cursor is closed in both branches, before any transaction starts,
                    // because only the count was needed.
                    if (Count == 1) {
                        cs.moveToFirst();
                        // The cursor is closed here, before the transaction starts.
                        cs.close();
                        //开启事务
                        mDb.beginTransaction();
                        ContentValues cvs = new ContentValues();
                        cvs.put("Alias", Alias);
                        String SqlWhere = "CodeValue=?";
                        // The update is marked successful only when a row changed; otherwise
                        // endTransaction rolls it back and false is returned.
                        if (mDb.update(TableName, cvs, SqlWhere, new String[]{CodeValue}) > 0) {
                            mDb.setTransactionSuccessful();
                            isUpdate = true;
                        } else {
                            isUpdate = false;
                        }

                        //终止事务
                        mDb.endTransaction();
                    } else {
                        cs.close();
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    if (mDb != null) mDb.close();
                    if (mHelper != null) mHelper.close();
                }
            }
        }

        // False covers a null context, a blank code, no single match and a caught SQLException
        // alike.
        return isUpdate;
    }
}
