/*
 * Stores event entries with a title, content text and a path in the fixed SQLite table EventInfo2.
 * The four-argument constructor both creates the table if it is absent and holds the values that
 * insert later writes, so a row is saved by building an Event with those values and then calling
 * insert. GetEventList reads all rows newest first as EventInfo objects, and Del drops a table by
 * name. Each call opens and closes its own DatabaseHelper.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Event {

    private String title = null;
    private String message = null;
    private String path = null;
    private Context context = null;
    final static String TableName="EventInfo2";
    final static String[] TableColumn = {"Title","Content","Path"};

    public Event(Context context,String Title ,String Message,String Path) {
        this.context = context;
        this.title=Title;
        this.message=Message;
        this.path=Path;
        // Only this constructor creates the table; Event(Context) assumes the table already
        // exists.
        if (this.context != null) {
            SQLiteDatabase db = null;
            DatabaseHelper dbHelper = null;
            try {
                dbHelper = new DatabaseHelper(this.context, null);
                db = dbHelper.getWritableDatabase();
                String EventInfo = "CREATE TABLE IF NOT EXISTS "+TableName+" (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "Title VARCHAR,Content VARCHAR,Path VARCHAR)";
                db.execSQL(EventInfo);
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
    public Event(){

    }
    /**
     * Title, message and path stay null, so calling insert on this object writes a row with empty
     * fields; it is suited to reading or deleting.
     */
    public Event(Context context){
        this.context=context;

    }
    public void insert() {
        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;
        try {
            ContentValues values = new ContentValues();
            values.put("Title", title);
            // The message field is stored in the Content column.
            values.put("Content", message);
            values.put("Path",path);
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            // A missing table makes insert return -1 without throwing, so nothing is saved and the
            // catch block is not reached.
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
    private List<EventInfo> GetEventList(Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<EventInfo> EventInfoList = null;
        if (context != null) {
            EventInfoList = new ArrayList<EventInfo>();
            DatabaseHelper dbHelper = null;

            try {

                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();
                cursor = db.query(TableName, TableColumn, null,
                        null, null, null, "id desc");// 最新在前面

                int RowCount = cursor.getCount();
                if (RowCount > 0) {
                    while (cursor.moveToNext()) {
                        EventInfo info = new EventInfo();
                        // The indices follow TableColumn: 0 Title, 1 Content, 2 Path.
                        info.setTitle(cursor.getString(0));
                        info.setMessage(cursor.getString(1));
                        info.setPath(cursor.getString(2));
                        EventInfoList.add(info);
                    }
                }
                cursor.close();
            } catch (SQLException e) {
                // Clearing the list on failure makes a missing table read as an empty list, while
                // a null context returns null.
                if (EventInfoList != null) {

                    EventInfoList.clear();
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
        return EventInfoList;
    }

    public List<EventInfo> GetEventList() {
        return GetEventList(this.context);
    }
    /**
     * Stores the given context for later calls, then drops EventInfo2.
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
                // Drops whatever table name is passed, not only EventInfo2, and returns false in
                // every case.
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
