/*
 * Keeps one thumbnail image per device in a SQLite table named Thumbnail, keyed by device ID, with
 * a save time and a PNG blob. A Thumbnail instance serves both as the record that Get returns (ID,
 * date, bitmap) and as the accessor: the overloads without a Context or ID use the instance's
 * context and fields. Every operation opens its own DatabaseHelper and closes both the database
 * and the helper in finally, so no connection is held between calls. Device IDs are trimmed and
 * lower-cased before each lookup, delete and write, so "AB " and "ab" address the same row.
 */
package x1.Studio.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/// <summary>
/// 缩略图
/// </summary>
public class Thumbnail 
{
	//日志标签
	private final static String tag = "Thumbnail";
	
	/**
	 * The overloads without a Context parameter and Clear use this context; the no-arg constructor
	 * leaves it null, so those calls return null or false until setContext is called.
	 */
	private Context context;
	private String TableName = "Thumbnail";
	
	public Thumbnail()
	{
		
	}
	
    public Thumbnail(Context context) 
    {
    	// With a null context nothing is stored and the table is not created.
    	if(context == null)
    		return;
    	this.context = context;
    	SQLiteDatabase db = null;
    	DatabaseHelper helper = null;
    	try
    	{
	    	helper = new DatabaseHelper(this.context, null);
	    	// The table created next uses DevId as its primary key, so it holds at most one row
	    	// per device, and its Date column holds text in the formatter's pattern.
	    	db = helper.getWritableDatabase();
	    	//注册该表至数据库系统
	        db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "" +
	                " (DevId VARCHAR PRIMARY KEY," +
	                "Date TIME,"+
	                "Image BLOB);");
    	}
    	catch(SQLException e)
    	{
    		Log.e(tag, "SQLException");
    	}
    	finally
    	{
        	if(db != null)
        		db.close();  
        	
        	if(helper != null)
        		helper.close(); 
    	}
	}  
    
    private String  DevId ;
    
    public String  GetId()
    {
    	return DevId; 
    } 
    
    public void setId(String value)
    {
    	this.DevId = value; 
    } 
    
    private Date Date;
    
    public Date GetDate()
    { 
    	return Date;
    } 
    
    public void setDate(Date date)
    { 
    	Date =  date;
    } 
     
    private Bitmap Data;
    
    public Bitmap GetBitmap()
    { 
    	return Data; 
    } 
    
    public void setBitmap(Bitmap bitmap)
    {
    	Data = bitmap;
    } 
   
    /// <summary>
    /// 设置成员主机上下文
    /// </summary>
    /// <param name="context"></param>
    public void setContext(Context context)
    {
        this.context = context;
    } 
    
    /**
     * The Date column is written and read as text in this pattern, with dots between the time
     * parts; Get's parse must match Set's format, so changing the pattern makes older rows fail to
     * parse and Get return null.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
    
    public Thumbnail Get() 
    { 
        return Get(this.DevId);
    } 
    
    public Thumbnail Get(String devid)
    {
    	return Get(this.context, devid);
    }
    
    /// <param name="devId">设备ID</param>
    /// <returns>缩略图</returns>
    public Thumbnail Get(Context context, String devId)
    {
        if (context == null)
        	return null;

        // A null devId throws NullPointerException here, and that exception is not among the ones
        // caught below.
        if (devId.trim().length() == 0) 
        {
            Log.e(tag, "devId is empty string.");
            return null;
        }
        devId = devId.trim().toLowerCase();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        DatabaseHelper helper = null;
        try
        {
	        helper = new DatabaseHelper(context, null);
	        db = helper.getReadableDatabase();
	    	// Column order matters: getString(0) below reads DevId because it is listed first.
	    	String[] columns = new String[]{"DevId","Date","Image"};
	    	String sql_where = "DevId=?";
	            
	    	cursor = db.query(TableName, columns, sql_where, new String[]{devId}, null, null, null);
	    	
	    	int count = cursor.getCount();
	    	Thumbnail thumbnail = null;
	    	String FieldText = null;
	        // A result is built only when exactly one row matches and its stored ID equals the
	        // normalized key; otherwise thumbnail stays null and null is returned.
	        if (count == 1 && cursor.moveToFirst()) 
	        {
	        	FieldText = cursor.getString(0);
	            if (FieldText != null && FieldText.equals(devId)) 
	            {
	            	thumbnail = new Thumbnail();
	            	thumbnail.setId(cursor.getString(cursor.getColumnIndex("DevId")));
	            	
	            	byte[] Image = cursor.getBlob(cursor.getColumnIndex("Image"));
	            	thumbnail.setBitmap(BitmapFactory.decodeByteArray(Image, 0, Image.length));
	                
	            	// A date that does not match the formatter throws ParseException, which is
	            	// caught below, so the whole lookup returns null even though the image
	            	// decoded.
	            	thumbnail.setDate(formatter.parse(cursor.getString(cursor.getColumnIndex("Date"))));
	            }	 
	        } 
	        cursor.close();
	        return thumbnail;
        }
        catch(SQLException e)
        {
        	Log.e(tag, "SQLException.");
        }
        catch (ParseException e) 
        {  
        	Log.e(tag, "ParseException.");
        }
		finally 
		{
	    	if(db != null)
	    		db.close();   
	    	if(helper != null)
	    		helper.close();
		}  
        // This line is reached only after a caught exception, by which point finally has already
        // closed the database.
        return null;
    }
    
    public boolean Del() 
    { 
        return Del(this.context,this.DevId);
    } 
    public boolean Del(String devid) 
    { 
        return Del(this.context,devid);
    }
    
    /// <param name="devid">设备ID</param>
    /// <returns>成功or失败</returns>
    public boolean Del(Context context, String devid)
    {
        if (context == null || devid == null)
        	return false;

        if (devid.trim().length() == 0) 
        {
            Log.e(tag, "devId is empty string.");
            return false;
        }
        devid = devid.trim().toLowerCase();

        SQLiteDatabase db = null;
        boolean result = false;  
        DatabaseHelper helper = null;
        try
        {
	        helper = new DatabaseHelper(context, null);
	        db = helper.getWritableDatabase();
	        // delete returns the number of rows removed, so a missing ID gives false, not an
	        // error.
	        int count = db.delete(TableName, "DevId=?", new String[]{devid});
	        if (count > 0) 
	        {
	            result =  true;
	        }
        }
        catch(SQLException e)
        {
        	Log.e(tag, "SQLException.");
        }
		finally 
		{
	    	if(db != null)
	    		db.close();   
	    	
	    	if(helper != null)
	    		helper.close();
		}
        return result;
    }
    
    public boolean Clear()
    {
        if (this.context == null) 
        {
            Log.e(tag, "context is null.");
            return false;
        }

        SQLiteDatabase db = null;
        boolean result = false;  
        DatabaseHelper helper = null;
        try
        {
	    	helper = new DatabaseHelper(this.context, null);
	        db = helper.getWritableDatabase();
	        // A null where clause deletes every row; an already empty table returns false.
	        int count = db.delete(TableName, null, null);
	        if(count > 0)
	        {
	        	result = true;
	        } 
        }
        catch(SQLException e)
        {
        	Log.e(tag, "SQLException.");
        }
		finally 
		{
	    	if(db != null)
	    		db.close(); 
	    	
	    	if(helper != null)
	    		helper.close();
		}
        return result;
    }
    
    public boolean Set()
    {
        return Set(this.DevId, this.Data);
    }
    public boolean Set(String devid, Bitmap bitmap)
    {
        return Set(this.context, devid,bitmap);
    }
    
    /// <param name="devId">设备ID</param>
    /// <param name="image">图片</param>
    /// <returns>存储成功or失败</returns>
    public boolean Set(Context context, String devId, Bitmap image)
    {
        if (context == null || image == null || devId == null)
        {
            if (context == null)
            	Log.e(tag, "context is null.");
            else if (devId == null || image == null)
            	Log.e(tag, "Image or DevId is null.");
            return false;
        }

        if (devId.trim().length() == 0) 
        {
            Log.e(tag, "devId is empty string.");
            return false;
        }
        devId = devId.trim().toLowerCase();

        SQLiteDatabase db = null;
        boolean result = false; 
        DatabaseHelper helper = null;
        try
        {
	    	helper = new DatabaseHelper(context, null);        	
	        //插入图片至数据库
	        db = helper.getWritableDatabase();
	        
	    	String[] columns = new String[]{"DevId"};
	    	String sql_where = "DevId=?";
	            
	    	// This existence check runs before the transaction and decides below between update
	    	// and insert.
	    	Cursor cursor = db.query(TableName, columns, sql_where, new String[]{devId}, null, null, null);
	    	int Count = cursor.getCount();
	        cursor.close();
	        
	        db.beginTransaction(); //开始事务
	        
	        // Every stored thumbnail is scaled to 200 by 151 pixels, whatever the source's aspect
	        // ratio, before the border is drawn.
	        int width = 200;
	        int height = 151;
	        
	        Rect rect;
	        Bitmap bitmap = Bitmap.createScaledBitmap(image, width, height, true);
	        // An immutable image already of this size comes back as itself; the border needs a
	        // mutable copy, and the caller's image must not be recycled below.
	        if (!bitmap.isMutable())
	        	bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	        
	        int borderWidth = bitmap.getWidth();
	        int borderHeight = bitmap.getHeight();
	        
	        // 绘制2像素灰色边框
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();

	        paint.setColor(Color.parseColor("#C8C8C8"));

	        // Four 2-pixel strips cover the top, bottom, left and right edges; for 200 by 151 the
	        // bottom strip spans rows 149 and 150.
	        rect = new Rect(0, 0, borderWidth, 2);
	        canvas.drawRect(rect, paint);

	        rect = new Rect(0, 0 + borderHeight - 2, borderWidth, borderHeight);
	        canvas.drawRect(rect, paint);

	        rect = new Rect(0, 0, 2, 0 + borderHeight);
	        canvas.drawRect(rect, paint);

	        rect = new Rect(0 + borderWidth - 2, 0, borderWidth, 0 + borderHeight);
	        canvas.drawRect(rect, paint);
	        canvas.save();

	        canvas.restore();
	        
	        ByteArrayOutputStream output = new ByteArrayOutputStream();     
	        // The PNG bytes are held in output before recycle frees the scaled bitmap's pixels, so
	        // the bitmap must not be used after this point.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
	        bitmap.recycle();
	        
	        int count = 0;
	        
	        // Count comes from the earlier query; because DevId is the primary key it is 0 or 1,
	        // and 1 means the row is replaced with a fresh date and image.
	        if(Count == 1)
	        {
	        	ContentValues value = new ContentValues();  
	            value.clear();
	            value.put("DevId", devId);
	            value.put("Date", formatter.format(new Date()));
	            value.put("Image", output.toByteArray());
	            count = db.update(TableName,value, "DevId=?", new String[]{devId});
	        }
	        else
	        {
		        ContentValues value = new ContentValues();  
		        value.clear();
		        value.put("DevId", devId);
		        value.put("Date", formatter.format(new Date()));
		        value.put("Image", output.toByteArray());
		        // insert returns the new row ID, or -1 on failure, so count > 0 serves both
		        // branches: update's affected-row count of 1 or an insert row ID of 1 or more
		        // means success.
		        count = (int) db.insert(TableName, null, value);
	        }
	        
	        if(count > 0)
	        {
		        // Without this mark, endTransaction rolls the write back, so a failed insert or
		        // update leaves the table unchanged.
		        db.setTransactionSuccessful(); //事务执行
		        result = true;
	        }
	        
	        // When an exception skips this line, finally ends the transaction before closing.
	        db.endTransaction(); //关闭事务
        }
    	catch(SQLException e)
    	{
    		Log.e(tag, "SQLException.");
    	}
    	finally
    	{
	    	if(db != null)
	    	{
	    		if(db.inTransaction())
	    			db.endTransaction();
	    		db.close();   
	    	}
	    	
	    	if(helper != null)
	    		helper.close();
    	}
        return result;
    }
}
