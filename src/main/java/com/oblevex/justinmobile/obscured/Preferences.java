/*
 * Static helpers that read and write typed values in the application's default SharedPreferences.
 * Each call looks that store up again through getPreferences. Each setter opens an editor, puts
 * one value and commits it, so a read made right after a write sees the new value.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. Writes are committed before returning.
 */
public class Preferences {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
        // if the key holds a value of another type.
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit, unlike apply, writes to storage before returning, so this call blocks the
        // calling thread; the same holds for every setter here.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Removes every value.
     */
    public static void clear(Context context) {
        // Empties the whole default store, including keys written by other code that uses the same
        // default preferences.
        getPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
