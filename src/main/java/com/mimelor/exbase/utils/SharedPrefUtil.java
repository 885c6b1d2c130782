/*
 * Reads, writes and removes string entries in a named private preferences file. Writes use commit,
 * which blocks until the change is on disk, and the boolean it returns is dropped. getString
 * returns defValue when the key is absent.
 */
package com.mimelor.exbase.utils;

import android.content.Context;

/**
 * @Description SharedPreferences读写
 */
public class SharedPrefUtil {
    public static void saveString(String fileName, Context context, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(String fileName, Context context, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void remove(String fileName, Context context, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
