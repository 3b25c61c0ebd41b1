/*
 * Both calls open the named preferences file through AppContext.context, so that must be set
 * first. put uses apply, which writes to disk in the background, while a following get in this
 * process already sees the new value.
 */
package app.utils;

import android.content.Context;

import app.core.AppContext;

/**
 * 按名称区分的 SharedPreferences 字符串存取
 */
public class Prefs {

    public static String get(String key, String defValue, String spName) {
        return AppContext.context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void put(String key, String value, String spName) {
        AppContext.context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
