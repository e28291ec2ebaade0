/*
 * Every reader and writer opens the same file through getPrefs, so a value written under a key
 * with one type must be read back with the matching reader. Writes go through commit, which saves
 * synchronously on the calling thread, and its returned success flag is dropped.
 */
package com.evbetor.suckhoe24lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's one preferences file. A read returns the default when the key is
 * missing or holds another type.
 */
public class PreferenceUtility {
    private static final String PREFS_NAME = "SK24H_PREFERENCES";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String readString(Context context, String key, String defValue) {
        try {
            return getPrefs(context).getString(key, defValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defValue;
    }

    public static void writeString(Context context, String key, String value) {
        // commit replaces only this key; the other keys in the file keep their values.
        getPrefs(context).edit().putString(key, value).commit();
    }

    /**
     * A key saved with writeString as "3" and read here gives defValue, not 3, because getInt does
     * not convert a stored string.
     */
    public static int readInteger(Context context, String key, int defValue) {
        try {
            return getPrefs(context).getInt(key, defValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defValue;
    }

    public static void writeInteger(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        try {
            return getPrefs(context).getBoolean(key, defValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defValue;
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
