/*
 * Static helpers for app packages. They open the system installer for a downloaded APK file,
 * launch an installed app by package name, and check install state by scanning the installed
 * package list. installApk chooses between a file URI and a FileProvider content URI according to
 * the platform version.
 */
package com.ralbelix.rich.cross.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class PackageHelper
{
    public static void installApk(Activity activity, String path)
    {
        // Any exception, such as an unmatched provider path, ends the method silently with no
        // installer shown and nothing reported to the caller.
        try
        {
            File file = new File(path);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            // From Android 7.0 on, passing a file URI to another app throws
            // FileUriExposedException, so a content URI with the authority
            // "<package>.fileProvider" is used instead; this authority has to match the provider's
            // manifest entry.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                apkUri = Uri.fromFile(file);
            }
            else
            {
                apkUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileProvider", file);
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
        catch (Exception ignored)
        {
        }
    }

    public static void launchApp(Activity activity, String packageName)
    {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        // The intent is null when the package is missing or has no launcher activity, and nothing
        // happens in that case.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg)
    {
        PackageManager manager = context.getPackageManager();
        // A linear search over the packages visible to this app, asked for with no extra flags.
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        boolean installed = false;
        for (PackageInfo packageInfo : packages)
        {
            // A null pkg never matches, so the method returns false for it.
            if (pkg != null && (pkg.equals(packageInfo.packageName)))
            {
                installed = true;
                break;
            }
        }
        return installed;
    }
}
