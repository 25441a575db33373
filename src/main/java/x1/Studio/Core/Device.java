/*
 * Keeps device records in a SQLite table whose name the caller chooses, so each table name holds
 * its own list with the same columns. The context constructor creates the table if it is absent,
 * insert adds a row, GetDeviceList reads every row back as DevInfo objects, DelItem empties the
 * table and Del drops it. Each method opens its own DatabaseHelper and writable database and
 * closes both in finally, so no connection is held between calls. Reads and deletes do nothing
 * until the context field is set, either by a constructor or by Del(Context).
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Ali.DevInfo;

public class Device {
    private Context context = null;
    /**
     * The table name is joined straight into the SQL text, so it must be a valid SQLite
     * identifier.
     */
    String TableName = null;
    /**
     * The column order here fixes the cursor indices used in GetDeviceList: 0 Devid, 1 Type, 2
     * AudioType, 3 Channel, 4 Alias.
     */
    static final String[] TableColumn = {"Devid", "Type","AudioType", "Channel", "Alias"};

    public Device(Context context, String TableName) {
        this.context = context;
        this.TableName = TableName;
        if (this.context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(this.context, null);
                db = dbHelper.getWritableDatabase();
                // IF NOT EXISTS lets the constructor run against an existing table without error,
                // and the rows already stored stay.
                String DeviceInfo = "CREATE TABLE IF NOT EXISTS " + this.TableName + " (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Devid VARCHAR,Type VARCHAR,AudioType VARCHAR,Channel INTEGER,Alias VARCHAR)";
                db.execSQL(DeviceInfo);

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
     * Leaves context and table name null, so GetDeviceList returns null and DelItem and Del do
     * nothing.
     */
    public Device() {

    }

    public void insert(String Devid, String Type,String AudioType, int Channel, String Alias) {
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            ContentValues values = new ContentValues();

            values.put("Devid", Devid);
            values.put("Type", Type);
            values.put("AudioType", AudioType);
            values.put("Channel", Channel);
            values.put("Alias", Alias);

            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            // SQLiteDatabase.insert reports errors by returning -1 rather than throwing, and that
            // result is not checked here, so if the table was dropped the row is not stored.
            db.insert(TableName, null, values);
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


    private List<DevInfo> GetDeviceList(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DevInfo> DevInfoList = null;
        if (context != null) {
            DevInfoList = new ArrayList<DevInfo>();
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // Id is AUTOINCREMENT, so ordering by it descending returns rows in reverse order
                // of insertion; the lowercase id still matches Id because SQLite column names are
                // case-insensitive.
                cursor = db.query(TableName, TableColumn, null,
                        null, null, null, "id desc");// 最新在前面

                int RowCount = cursor.getCount();
                if (RowCount > 0) {
                    while (cursor.moveToNext()) {
                        DevInfo info = new DevInfo();
                        info.setDevId(cursor.getString(0));
                        info.setType(cursor.getString(1));
                        info.setAudioType(cursor.getString(2));
                        info.setChannel(cursor.getInt(3));
                        // The Alias column becomes the DevInfo name.
                        info.setName(cursor.getString(4));
                        DevInfoList.add(info);
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                // If the query fails, for example because the table was dropped, rows already
                // added are cleared, so the caller gets an empty list rather than a partial one; a
                // null context gives null instead.
                if (DevInfoList != null) {

                    DevInfoList.clear();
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
        return DevInfoList;
    }

    public List<DevInfo> GetDeviceList() {
        return GetDeviceList(this.context);
    }

    /**
     * Replaces the stored context before dropping, so later calls on this object use the new
     * context too.
     */
    public boolean Del(Context context) {
        this.context = context;

        return Del(this.TableName);
    }

    public boolean DelItem() {
        if (context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // Removes every row but keeps the table, unlike Del, so insert still works
                // afterward without recreating it.
                String sql = "DELETE FROM  " + this.TableName;//删除 TableName 的所有记录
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

    public boolean Del(String TableName) {
        // 数据删除
        if (context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                // After the drop, inserts and queries fail until a constructor with a context
                // recreates the table. The method returns false on every path, whether or not the
                // drop succeeded.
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
