/* Stand-in for ActiveAndroid (not served): the open database and the tables made so far. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static final String DB_NAME = "Application.db";
    private static SQLiteOpenHelper helper;
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    /** Opens the database of the application; a new application replaces the one before. */
    static synchronized void initialize(Context context) {
        dispose();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        tables.clear();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return helper.getWritableDatabase();
    }

    /** The class's table, made in the database the first time it is asked for. */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // Tables are made on first use here. ActiveAndroid makes them all when it creates the
            // database.
            openDatabase().execSQL(info.createSql());
            tables.put(type, info);
        }
        return info;
    }
}
