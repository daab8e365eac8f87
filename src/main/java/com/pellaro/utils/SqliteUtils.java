/*
 * Lazily opens one SQLite database and runs statements on it; getDB keeps the handle in a static
 * field, so every caller after the first reuses it.
 */
package com.pellaro.utils;

import android.database.sqlite.SQLiteDatabase;

public class SqliteUtils {
	
	
	private static SQLiteDatabase db = null;
	
	public static SQLiteDatabase getDB(){
		if (db != null)
			return db;
		else {	
			db = SQLiteDatabase.openOrCreateDatabase("great_sqlite_db", null);
			return db;
		}
	}

	public static void doSql(String sql, Object[] args){
		getDB().execSQL(sql, args);
	}

	public static void doQuery(String sql, String[] args){
		getDB().rawQuery(sql, args);
	}
	
	public static void doTest()
	{
	}
	
}
