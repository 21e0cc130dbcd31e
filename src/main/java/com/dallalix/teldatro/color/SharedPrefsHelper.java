/*
 * Reads and writes string values in one SharedPreferences file whose name is prefsName, for all
 * callers.
 */
package com.dallalix.teldatro.color;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    public static final String prefsName = "mendian";

    public static String readPref(Context context, String key, String defValue){
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString(key, defValue);
    }

    public static void writePref(Context context, String key, String value){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        // commit writes to disk synchronously on the calling thread.
        prefs.edit().putString(key, value).commit();
    }
    
    
}
