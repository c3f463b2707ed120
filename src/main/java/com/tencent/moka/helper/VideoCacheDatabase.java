/*
 * Persists cache records in a single SQLite table, one row per insert, looked up by the vid
 * column. A lazily created singleton opens a writable connection once and tries again on each call
 * if that failed. The insert, delete and query methods are synchronized on the instance, catch and
 * log errors, and return false, null or an empty map instead of throwing. cursorToRecord maps a
 * row back to a CacheRecord for both queries.
 */
package com.tencent.moka.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.tencent.moka.action.VideoCacheManager.CacheRecord;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.MokaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No primary key or unique constraint, so repeated inserts for the same vid add more rows;
        // the index on vid only speeds lookups and deletes.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS video_record("
                + "vid TEXT,"
                + "file_path TEXT,"
                + "stream_ratio FLOAT,"
                + "last_modify_time INTEGER DEFAULT 0)");

        sqLiteDatabase.execSQL(
                "CREATE INDEX IF NOT EXISTS vid_index ON video_record(vid);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * The holder class is initialized on the first call, and JVM class initialization runs the
     * constructor exactly once even with concurrent callers.
     */
    public static VideoCacheDatabase getInstance() {
        return VideoCacheDatabase.InstanceHolder.instance;
    }

    private VideoCacheDatabase() {
        super(MokaApplication.getInstance(), "video_cache.db", null, 1);
        openDatabase();
    }

    /**
     * If getWritableDatabase throws, database stays null and the next insert, delete or query
     * tries again instead of failing for good.
     */
    private synchronized void openDatabase() {
        if (database == null) {
            try {
                database = this.getWritableDatabase();
            } catch (Throwable throwable) {
                MokaLog.logException("VideoCacheDB", throwable);
            }
        }
    }

    public synchronized boolean insertRecord(CacheRecord record) {
        boolean ret = false;
        openDatabase();
        if (database != null) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("vid", record.cacheKey);
                contentValues.put("file_path", record.filePath);
                contentValues.put("stream_ratio", record.progress);
                contentValues.put("last_modify_time", record.savedAt);
                // insert returns the new row id or -1 on failure, so any non-negative id counts as
                // success.
                ret = database.insert("video_record", null, contentValues) >= 0;
            } catch (Exception e) {
                MokaLog.logException("VideoCacheDB", e);
            }
        }
        return ret;
    }

    public synchronized boolean deleteRecord(String cacheKey) {
        boolean ret = false;
        openDatabase();
        if (database != null) {
            try {
                // True only when at least one row was removed; every row with this vid is deleted
                // at once.
                ret = database.delete("video_record", "vid = ?", new String[]{cacheKey}) > 0;
            } catch (Exception e) {
                MokaLog.logException("VideoCacheDB", e);
            }
        }
        return ret;
    }

    public synchronized CacheRecord queryRecord(String cacheKey) {
        CacheRecord ret = null;
        openDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                String sql = "SELECT * FROM " + "video_record" + " WHERE " + "vid" + " = ?";
                cursor = database.rawQuery(sql, new String[]{cacheKey});
                // Only the first matching row is read; with duplicate vids, which row comes first
                // is up to SQLite.
                if (cursor != null && cursor.moveToNext()) {
                    ret = cursorToRecord(cursor);
                }
            } catch (Exception e) {
                MokaLog.logException("VideoCacheDB", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ret;
    }

    public synchronized Map<String, CacheRecord> queryAllRecords() {
        Cursor cursor = null;
        openDatabase();
        Map<String, CacheRecord> ret = new ConcurrentHashMap<>();
        if (database != null) {
            try {
                String sql = "SELECT * FROM " + "video_record";
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CacheRecord record = cursorToRecord(cursor);
                        // The map keeps the row read last for a repeated vid. ConcurrentHashMap
                        // throws on a null key, so a null vid ends the loop in the catch below,
                        // returning only the rows read before it.
                        ret.put(record.cacheKey, record);
                    }
                }
            } catch (Exception e) {
                MokaLog.logException("VideoCacheDB", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    @NonNull
    private CacheRecord cursorToRecord(Cursor cursor) {
        // Columns are looked up by name, which works because both queries select every column of
        // video_record.
        String vid = cursor.getString(cursor.getColumnIndex("vid"));
        String file_path = cursor.getString(cursor.getColumnIndex("file_path"));
        float stream_ratio = cursor.getFloat(cursor.getColumnIndex("stream_ratio"));
        long last_modify_time = cursor.getLong(cursor.getColumnIndex("last_modify_time"));
        CacheRecord record = new CacheRecord();
        record.cacheKey = vid;
        record.filePath = file_path;
        record.progress = stream_ratio;
        record.savedAt = last_modify_time;
        return record;
    }

    private static class InstanceHolder {
        private static VideoCacheDatabase instance = new VideoCacheDatabase();
    }
}
