/*
 * Thin wrappers over a named private SharedPreferences file for boolean flags, plus a substring
 * search over a file's keys.
 */
package com.google.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    public static void setBoolean(Context context, String key, boolean value, String prefsName) {
        // commit writes synchronously, so the flag is on disk when this returns.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    //是否有 key 包含 str
    public static boolean sp_key_contain_str(SharedPreferences sp, String str) {
        // Stops at the first key containing str anywhere, e.g. "level" matches "save_level_3".
        for (String key : sp.getAll().keySet()) {
            if (key.contains(str)) {
                return true;
            }
        }
        return false;
    }
}
