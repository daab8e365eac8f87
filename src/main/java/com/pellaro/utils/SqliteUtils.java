/*
 * Lazily opens one SQLite database and runs statements on it; getDB keeps the handle in a static
 * field, so every caller after the first reuses it. doQuery hands back the cursor, which the caller
 * reads and closes.
 */
package com.pellaro.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellaro.aoao.MainActivity;

public class SqliteUtils {
	
	
	private static SQLiteDatabase db = null;
	
	public static SQLiteDatabase getDB(){
		if (db != null)
			return db;
		else {	
			db = SQLiteDatabase.openOrCreateDatabase(MainActivity.activity.getDatabasePath("great_sqlite_db").getPath(), null);
			return db;
		}
	}

	public static void doSql(String sql, Object[] args){
		getDB().execSQL(sql, args);
	}

	public static Cursor doQuery(String sql, String[] args){
		return getDB().rawQuery(sql, args);
	}
	
	public static void doTest()
	{
	}
	
}
