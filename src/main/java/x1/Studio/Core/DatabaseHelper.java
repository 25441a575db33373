/*
 * SQLiteOpenHelper for one database file at version 1. onCreate and onUpgrade are empty, so
 * opening it builds no table and raising Version would change no schema.
 */
package x1.Studio.Core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's one database file; each class creates its own table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DatabaseName = "x1studio.db";
	private static final int Version = 1;

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DatabaseName, factory, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
