/*
 * Reads and writes strings in the private "data" preferences file.
 */
package app.sdk.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static String getString(Context context, String key, String def) {
        // A null context or a null or empty key returns the default without touching storage.
        if (context == null || key == null || key.isEmpty()) {
            return def;
        }
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (preferences == null) {
            return def;
        }
        return preferences.getString(key, def);
    }

    public static void putString(Context context, String key, String data) {
        // The same checks as in getString, but nothing is written.
        if (context == null || key == null || key.isEmpty()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        // apply() updates memory at once and writes to disk in the background, without reporting
        // errors.
        editor.apply();
    }
}
