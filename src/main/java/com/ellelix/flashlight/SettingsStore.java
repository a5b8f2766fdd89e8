/*
 * Reads and writes string and boolean values in one private preferences file named by the app_name
 * resource, reopening it on every call from the Context passed in, so the constructor needs
 * nothing and any Context of the app will do.
 */
package com.ellelix.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class contains methods  for saving Strings and Booleans to the SharedPreferences
 */
public class SettingsStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SettingsStore(Context context) {

    }

    public String getString(Context context, String key) {
        // Preferences file named by the app_name string, private to the app; a missing key reads
        // as "".
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
        return prefs.getString(key, "");
    }

    /**
     * commit writes before returning; its boolean result is not checked.
     */
    public void putString(Context context, String key, String value) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(Context context, String key) {
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = prefs.edit();
        // A missing key reads as false, so flags such as AUTO_LED count as off until saved.
        return prefs.getBoolean(key, false);
    }

}
