/*
 * Static helpers that read and write single int and string values in one private preferences file,
 * whose name is the same one the cookie helper uses. Each put commits synchronously before
 * returning, so a following get sees the new value.
 */
package com.jalnelin.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class VtnPreferences {

    private static final String SHARED_PREF_TAG="__VXEXNXTXUXNXO_SHAREDPREFERENCES";

    private static SharedPreferences getSharedPreferences(Context cx){
        SharedPreferences settings = cx.getSharedPreferences(SHARED_PREF_TAG, Context.MODE_PRIVATE);
        return settings;
    }

    private static SharedPreferences.Editor getEditor(Context cx){
        return getSharedPreferences( cx ).edit();
    }

    public static void putString(Context cx, String key, String value){
        SharedPreferences.Editor editor = getEditor(cx);
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context cx, String key, int value){
        SharedPreferences.Editor editor = getEditor(cx);
        editor.putInt(key,value);
        editor.commit();
    }

    public static int getInt(Context cx, String key, int def){
        return getSharedPreferences(cx).getInt(key, def);
    }

    /**
     * def is returned when the key has no stored value.
     */
    public static String getString(Context cx, String key, String def){
        return getSharedPreferences(cx).getString(key,def);
    }


}
