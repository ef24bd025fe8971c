/*
 * Reads the app's own package name, version name and manifest meta-data through PackageManager,
 * and answers a fallback instead of throwing when the package lookup fails.
 */
package app.sdk.ads.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only; a NameNotFoundException turns into an
            // empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // A value of the application's <meta-data>, or def when there is none.
    public static String getMetaString(Context context, String key, String def) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, so this guards before
            // reading the key.
            String value = info.metaData != null ? info.metaData.getString(key) : null;
            return value != null ? value : def;
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
