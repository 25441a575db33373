/*
 * Records a total, a month value and a date number in the SQLite table FlowInfo. Flow(Context)
 * creates the table, while the constructors that take values only hold them for updateTotal, which
 * either inserts them as a new row or overwrites the stored rows. GetFlow reads the rows back
 * newest first as FlowInfo objects, and Del drops a table by name. The table must therefore be
 * created once through Flow(Context) before a Flow holding values can write to it. Each call opens
 * and closes its own DatabaseHelper.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Flow {
    private long total = 0;
    private long month = 0;
    private Context context = null;
    private  int date=0;
    final static String TableName="FlowInfo";
    final static String[] TableColumn={"Total","Month","Date"};
   /**
    * The date keeps its default of 0, so updateTotal stores Date 0 for objects built by this
    * constructor.
    */
   public Flow(Context context,long Total ,long Month) {
        this.context = context;
        this.total=Total;
        this.month=Month;
    }
    public Flow(){

    }
    public Flow(Context context,long Total ,long Month,int Date) {
        this.context = context;
        this.total=Total;
        this.month=Month;
        this.date=Date;
    }
    /**
     * Only this constructor creates the table, and it sets no values, so calling updateTotal on
     * such an object would write zeros.
     */
    public Flow(Context context){
        this.context=context;
        if (this.context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(this.context, null);
                db = dbHelper.getWritableDatabase();
                String FlowInfo = "CREATE TABLE IF NOT EXISTS "+TableName+" (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Total INTEGER,Month INTEGER,Date INTEGER)";
                db.execSQL(FlowInfo);
            } catch (SQLException e) {

            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }

    }

    /**
     *
     * @param Flag 0 表示插入，其它表示直接更新
     */
    public void updateTotal(int Flag) {
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            ContentValues values = new ContentValues();
            values.put("Total", total);
            values.put("Month", month);
            values.put("Date", date);

            System.out.println("date = " + date);

            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            if(Flag == 0) {
                db.insert(TableName, null, values);
            }
            else
            {

                // With no where clause this overwrites every row; for example, with two stored
                // rows and a total of 500, both rows get Total 500 and the same Month and Date. On
                // an empty table no row changes, so the first write needs Flag 0.
                db.update(TableName, values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }
    private List<FlowInfo> GetFlow(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<FlowInfo> FlowInfoList = null;
        if (context != null) {
            FlowInfoList = new ArrayList<FlowInfo>();
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TableName, TableColumn, null,
                        null, null, null, "id desc");// 最新在前面

                // Every row is read into its own FlowInfo, so after updates with a nonzero Flag
                // all entries carry the same values.
                int RowCount = cursor.getCount();
                System.out.println(RowCount + " with RowCount");
                if (RowCount > 0) {
                    while (cursor.moveToNext()) {
                        FlowInfo info = new FlowInfo();
                        // Date is queried but never copied into FlowInfo.
                        info.setTotal(cursor.getLong(0));
                        // Month is read as a long to match the long fields it came from.
                        info.setMonth(cursor.getLong(1));
                        FlowInfoList.add(info);
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                // A query failure, for example after the table was dropped, gives an empty list,
                // while a null context returns null.
                if (FlowInfoList != null) {

                    FlowInfoList.clear();
                }

            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }

            }
        }
        return FlowInfoList;
    }

    public List<FlowInfo> GetFlow() {
        return GetFlow(this.context);
    }

    /**
     * Replaces the stored context, then drops FlowInfo.
     */
    public boolean Del(Context context) {
        this.context = context;

        return Del(TableName);
    }

    public boolean Del(String TableName) {
        // 数据删除
        if (context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // Returns false on every path; after the drop, Flow(Context) must run again before
                // writes succeed.
                String sql = "drop table " + TableName;
                db.execSQL(sql);

            } catch (SQLException e) {

            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }

            }
        }
        return false;
    }
}
