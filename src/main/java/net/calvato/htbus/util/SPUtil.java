/*
 * Writes and reads single values in the private share_data preferences file, choosing the typed
 * SharedPreferences call by the runtime class of the value or default passed in. A key must be
 * read with a default of the type it was stored with; otherwise the typed getter throws
 * ClassCastException.
 */
package net.calvato.htbus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具，值的类型由传入的值（或默认值）决定
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // A value of any other type, or null, matches no branch, so an empty edit is applied and
        // nothing is stored. apply writes in the background and returns at once.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default or an unsupported type returns null; callers cast the Object result to
        // the default's type, e.g. (Integer) get(ctx, key, 0).
        return null;
    }
}
