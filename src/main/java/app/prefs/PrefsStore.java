/*
 * Static helpers over the same shared-preferences file that CookiePersister uses, each opening it
 * by name on every call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    /**
     * Returns defaultVal when the key is absent.
     */
    public static long getLong2(Context ctx, String name, long defaultVal) {
        SharedPreferences pref = getPrefs(ctx);
        return pref.getLong(name, defaultVal);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static String getString2(Context context, String name, String defaultVal) {
        SharedPreferences pref = getPrefs(context);
        return pref.getString(name, defaultVal);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("__VXEXNXTXUXNXO_SHAREDPREFERENCES", Context.MODE_PRIVATE);
    }

    public static void putLong(Context ctx, String name, long val) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putLong(name, val);
        // commit writes synchronously, so a value is on disk before the method returns.
        editor.commit();
    }

    public static void putString(Context ctx, String name, String val) {
        SharedPreferences.Editor editor = getEditor(ctx);
        editor.putString(name, val);
        editor.commit();
    }
}
