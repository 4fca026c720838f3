/*
 * Process-wide singleton over one private SharedPreferences file. init must run before any getter
 * or setter, because each of them reads mPreferences directly with no null check. The base
 * activity calls init at the start of onCreate.
 */
package com.mireno.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装（文件名 tx_share_file），使用前需 init(applicationContext)。
 */
public class TXShareFileUtil {

    private static final String FILE_NAME = "tx_share_file";

    private static TXShareFileUtil sInstance;

    private SharedPreferences mPreferences;

    public static synchronized TXShareFileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TXShareFileUtil();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        // Later calls keep the first handle, so every activity can call init.
        if (mPreferences == null) {
            mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key in the file, not only those of one feature.
     */
    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
