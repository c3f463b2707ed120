// Stand-in for the app-store SDK's base library (com.tencent.tmassistantbase), which can't be had:
// its settings table, blobs by key (with an owner and a type column) in an SQLite database.
package com.tencent.tmassistantbase.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

public class SettingTable extends SQLiteOpenHelper {
    private static final String TABLE = "settings";

    public SettingTable(Context context) {
        super(context, "tmassistant_settings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (owner TEXT, key TEXT PRIMARY KEY, type TEXT, value BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Puts every key and its value into the map. */
    public void loadAll(Map map) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"key", "value"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getBlob(1));
            }
        } finally {
            cursor.close();
        }
    }

    /** False when the key is not there yet. */
    public boolean update(String owner, String key, String type, byte[] value) {
        return getWritableDatabase().update(TABLE, values(owner, key, type, value), "key = ?", new String[]{key}) > 0;
    }

    public boolean insert(String owner, String key, String type, byte[] value) {
        return getWritableDatabase().insert(TABLE, null, values(owner, key, type, value)) != -1;
    }

    public byte[] query(String owner, String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues values(String owner, String key, String type, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("key", key);
        values.put("type", type);
        values.put("value", value);
        return values;
    }
}
