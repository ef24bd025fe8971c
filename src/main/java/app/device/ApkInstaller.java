/*
 * Locates APK files in an "apks" folder under the app's external cache directory, hands an
 * existing APK to the system installer through an ACTION_VIEW intent, and checks for or starts
 * other apps by package name. installApkIfExists checks only that the file exists, then
 * startInstallIntent builds the intent. On Android N and later the file is exposed through a
 * FileProvider with a read grant; older releases get a plain file URI. launchApp and
 * isAppInstalled both depend on the package manager's launch intent lookup.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    private static final String logTag = "ApkInstaller";

    public static String getApkDirectory(final Context context) {
        // The path ends with a slash, so callers append a bare file name; it is built from
        // getExternalCacheDir, which needs external storage to be available.
        return context.getExternalCacheDir().getPath() + "/apks/";
    }

    /**
     * 安装APK
     *
     * @param activity      activity
     * @param apkFileFullName apk完整路径: Context.getExternalCacheDir().getAbsolutePath()+File.separator+"apks/xxxxx.apk"
     * @return 文件存在并已发起安装时返回true
     */
    public static boolean installApkIfExists(Activity activity, String apkFileFullName) {
        File file = new File(apkFileFullName);
        if (!file.exists()) {
            // A true result only means the install screen was requested; the user can still cancel
            // the installation.
            return false;
        }
        startInstallIntent(activity, apkFileFullName);
        return true;
    }

    /**
     * 启动app
     *
     * @param context     context
     * @param packageName 包名
     * @return 是否启动成功
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        // getLaunchIntentForPackage gives null both for a missing package and for one without a
        // launcher activity.
        return false;
    }

    private static void startInstallIntent(Activity activity, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        Log.d(logTag, "安装路径==" + filePath);
        // 授予目录临时共享权限
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest with this exact
            // suffix, and its paths must cover the file's directory, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            // Without this grant the installer cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        // 设置数据URI和MIME类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // 启动安装
        activity.startActivity(intent);
    }

    /**
     * 判断是否安装了某个应用
     *
     * @param context     context
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // An installed app with no launcher activity counts as not installed here.
        return launchIntent != null;
    }
}
