package com.tormerex.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerex.core.app.BaseApplication;
import com.tormerex.cloud.bean.JsonType;
import com.tormerex.cloud.util.JsonUtils;

import java.util.ArrayList;

/**
 * Cached data as JSON, one value per (user key, cache key); CacheStore reads and writes it.
 */
public class CacheDBHelper extends SQLiteOpenHelper {

    private static CacheDBHelper instance;

    private CacheDBHelper(Context context) {
        super(context, "cache.db", null, 1);
    }

    public static synchronized CacheDBHelper getInstance() {
        if (instance == null) {
            instance = new CacheDBHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache (user_key TEXT NOT NULL, cache_key TEXT NOT NULL, json TEXT, PRIMARY KEY (user_key, cache_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the value as JSON; null removes it. */
    public synchronized void putObject(String userKey, String key, Object data) {
        SQLiteDatabase db = getWritableDatabase();
        if (data == null) {
            db.delete("cache", "user_key = ? AND cache_key = ?", new String[]{userKey, key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_key", userKey);
        values.put("cache_key", key);
        values.put("json", JsonUtils.toJson(data));
        db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public <T> T getObject(String userKey, String key, Class<T> clazz) {
        String json = getString(userKey, key);
        return json == null ? null : JsonUtils.toObject(json, clazz);
    }

    public <T> T getJson(String userKey, String key, JsonType type) {
        String json = getString(userKey, key);
        return json == null ? null : JsonUtils.<T>toObject(json, type);
    }

    public <T> ArrayList<T> getList(String userKey, String key, Class<T> clazz) {
        String json = getString(userKey, key);
        return json == null ? null : JsonUtils.toArray(json, clazz);
    }

    private synchronized String getString(String userKey, String key) {
        Cursor cursor = getReadableDatabase().query("cache", new String[]{"json"}, "user_key = ? AND cache_key = ?",
                new String[]{userKey, key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
