/*
 * Writes debug logs under one tag, and only while the enabled switch is on.
 */
package app.sdk.ads.tool;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "TpSdk";
    // Switched by TpApi.SetLogEnable; off until the game turns it on.
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(Context context, String msg) {
        if (enabled) {
            // With a context the tag gains the package name, e.g. "TpSdk:com.example.game";
            // without one it stays "TpSdk".
            Log.d(context != null ? TAG + ":" + context.getPackageName() : TAG, msg);
        }
    }
}
