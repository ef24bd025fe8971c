/*
 * Builds the remote config URL from a package name and keeps a per-package flag in CrossPrefs
 * recording whether a finished download has been reported.
 */
package com.ralbelix.rich.cross.sdk.cross;

import android.content.Context;

public class CrossConfig
{
    private static String urlPrefix = "https://static.crosspromo.example/RemoteConfig/";
    private static String urlSuffix = "/android_config.json";

    public static String buildConfigUrl(String pkgName)
    {
        // The package name is placed between the fixed prefix and suffix without encoding.
        return urlPrefix + pkgName + urlSuffix;
    }

    public static void markDownloaded(Context context, String mainPkgName)
    {
        CrossPrefs.getInstance(context).putFlag(mainPkgName);
    }

    public static boolean isPending(Context context, String mainPkgName)
    {
        // Pending means the stored flag is still the default 0, that is, markDownloaded has not
        // yet run for this package.
        return CrossPrefs.getInstance(context).getFlag(mainPkgName) == 0;
    }
}
