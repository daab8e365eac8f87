/*
 * Runs SQL from the JavaScript side against one app database and keeps a schema version string in
 * shared preferences. The database handle is static and is opened on the first doDBSql or
 * doDBSqlFind call. Both methods turn bind arguments into strings with tranArgs, then settle the
 * promise with nothing or with rows as maps from column names to string values.
 */
package com.pellaro.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;

public class UtilsSqlite {
    /**
     * Returns "0" until doDBVersionSet has stored a value; the version lives in preferences, not
     * in the database file.
     */
    public static String doDBVersionGet() {
        return UtilsSystem.getSharedPreferences("pellaro_db_main_version", "0");
    }

    public static void doDBVersionSet(String value) {
        UtilsSystem.setSharedPreferences("pellaro_db_main_version", value);
    }

    /**
     * Shared by both query methods and null until doInit runs.
     */
    private static SQLiteDatabase db;

    /**
     * openOrCreateDatabase creates the file in the app's database directory when it doesn't exist
     * yet.
     */
    private static void doInit() {
        String path = MainActivity.activity.getDatabasePath("pellaro_db_main").getPath();
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    // Whole-number floating values are bound as integers so they match integer columns.
    private static String[] tranArgs(ReadableArray data) {
        // For example, [3.0, 2.5, "a", null] becomes ["3", "2.5", "a", null]; k keeps each output
        // slot at the same index as its argument.
        String[] result = new String[data.size()];
        int k = 0;
        for (Object arg : data.toArrayList()) {
            if (arg instanceof Integer || arg instanceof Long) {
                result[k] = arg + "";
            } else if (arg instanceof Double) {
                double value = (double) arg;
                long longValue = (long) value;
                if (longValue == value) {
                    result[k] = longValue + "";
                } else {
                    result[k] = arg + "";
                }
            } else if (arg instanceof Float) {
                float value = (float) arg;
                int intValue = (int) value;
                if (intValue == value) {
                    result[k] = intValue + "";
                } else {
                    result[k] = arg + "";
                }
            } else {
                // Strings and other objects go through toString, while null stays null.
                result[k] = arg == null ? null : arg.toString();
            }
            System.out.println("Arg:" + result[k] + "," + arg);
            k++;
        }
        return result;
    }

    public static void doDBSql(String sql, ReadableArray args, Promise promise) {
        if (db == null) {
            doInit();
        }

        System.out.println("doSql:" + sql);
        try {
            // execSQL returns no rows, so reads belong in doDBSqlFind.
            db.execSQL(sql, tranArgs(args));
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    public static void doDBSqlFind(String sql, ReadableArray args, Promise promise) {
        if (db == null) {
            doInit();
        }
        try {
            System.out.println("doSqlFind:" + sql);
            WritableArray result = Arguments.createArray();
            Cursor cursor = db.rawQuery(sql, tranArgs(args));
            while (cursor.moveToNext()) {
                WritableMap data = Arguments.createMap();
                // Every column is read with getString, so numbers come back as text; when two
                // columns share a name, the later one overwrites the earlier in the row map.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    System.out.println("cursor column:" + i);
                    System.out.println("key:" + cursor.getColumnName(i));
                    System.out.println("value:" + cursor.getString(i));
                    data.putString(cursor.getColumnName(i), cursor.getString(i));
                }
                result.pushMap(data);
            }
            cursor.close();
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
