/*
 * Downloads an APK described by a DownloadInfo JSON string into the app's APK cache directory
 * through the system DownloadManager, with a progress dialog. startDownload shows the dialog and
 * parses the JSON, then rejects file names that resolve outside the directory and probes the URL
 * with HTTP. Only then does it enqueue the request and start a polling thread. pollDownload
 * queries the download's row repeatedly, reports percent progress to the listener and the dialog,
 * and on completion calls isFinish with the APK path or an empty path. All dialog work is posted
 * to the main thread through one shared Handler, and every download uses the same static dialog.
 */
package app.updater;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.device.ApkInstaller;
import app.device.GsonUtils;
import app.device.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import t.device.api.DownloadInfo;
import t.device.api.TPDownloadListener;

/**
 * 下载器
 */
public class DownloadUpdater {
    // 进度条
    private static ProgressDialog progressDialog;

    /**
     * Created on first use by runOnMainThread and bound to the main looper.
     */
    public static Handler handler;

    /**
     * isUrlReachable connects synchronously, so this must run off the main thread; there the
     * probe's exception is caught and every URL is reported unreachable. Showing the dialog is
     * posted, and the Handler runs posts in order, so any later dismiss runs after the show.
     */
    public static void startDownload(Activity activity, String downloadInfoJson, TPDownloadListener onDownloadListener) {
        runOnMainThread(() -> showProgress(activity));
        DownloadInfo downloadInfo = GsonUtils.fromJson(downloadInfoJson, DownloadInfo.class);
        if (StringUtils.isBlank(downloadInfo.apkName)) {
            // A missing or empty name falls back to a fixed default name.
            downloadInfo.apkName = "test.apk";
        }
        // For example, "../x.apk" resolves into the cache directory itself and is rejected, while
        // "sub/x.apk" stays inside and passes.
        if (!isInsideDirectory(new File(ApkInstaller.getApkDirectory(activity)), downloadInfo.apkName)) {
            Log.d("TPDown", "DownloadFile: error apk name: " + downloadInfo.apkName);
            if (onDownloadListener != null) {
                // Failure is reported with an empty path, and onStart is never called on this
                // branch.
                onDownloadListener.isFinish(false, "");
            }
            runOnMainThread(DownloadUpdater::dismissProgress);
            return;
        }
        if (!isUrlReachable(downloadInfo.urlDownload)) {
            // 地址不可达
            Log.d("TPDown", "DownloadFile: error url: " + downloadInfo.urlDownload);
            // The toast is posted before the dismiss, so it shows as the dialog closes.
            runOnMainThread(() -> showInvalidUrlToast(activity, downloadInfo));
            if (onDownloadListener != null) {
                onDownloadListener.isFinish(false, "");
            }
            runOnMainThread(DownloadUpdater::dismissProgress);
        } else {
            // 地址正常
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadInfo.urlDownload));
            request.setDescription(downloadInfo.Description);
            request.setTitle(downloadInfo.Title);
            // 不要求设备空闲或充电
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // These request options exist only from API N.
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }
            request.setMimeType("application/vnd.android.package-archive");
            // 下载中及完成后显示通知
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // 设置系统文件可以被扫描到
            request.allowScanningByMediaScanner();
            // 设置下载缓存路径与文件名
            String destinationUri = ApkInstaller.getApkDirectory(activity) + downloadInfo.apkName;
            // Must match the path pollDownload later reports, which is built from the same
            // directory and name.
            request.setDestinationUri(Uri.fromFile(new File(destinationUri)));
            // 获取下载ID
            long downloadId = manager.enqueue(request);
            // 创建子线程轮询下载进度
            new Thread(() -> pollDownload(downloadId, manager, onDownloadListener, activity, downloadInfo)).start();
            // 下载回调
            if (onDownloadListener != null) {
                onDownloadListener.onStart(downloadId);
            }
        }
    }

    /**
     * 判断文件名是否位于指定目录之内
     *
     * @param directory 目录
     * @param fileName  文件名
     * @return 是否位于目录之内
     */
    private static boolean isInsideDirectory(File directory, String fileName) {
        try {
            String basePath = directory.getCanonicalPath();
            String filePath = new File(directory, fileName).getCanonicalPath();
            // Adding the separator rejects the directory itself and siblings with a shared prefix.
            // With base "/c/apks", the name "." gives "/c/apks", which lacks the trailing "/" and
            // is rejected.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    /**
     * 显示无效地址提示
     *
     * @param activity     activity
     * @param downloadInfo 下载信息
     */
    private static void showInvalidUrlToast(Activity activity, DownloadInfo downloadInfo) {
        Toast.makeText(activity, "无效地址: \n" + downloadInfo.urlDownload, Toast.LENGTH_SHORT).show();
    }

    /**
     * 回主线程运行
     *
     * @param callback 回调
     */
    public static void runOnMainThread(Runnable callback) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posted runnables run on the UI thread in posting order, whichever thread posts them.
        handler.post(callback);
    }

    /**
     * 循环查询下载状态
     *
     * @param downloadId         downloadId
     * @param manager            manager
     * @param onDownloadListener 下载监听器
     * @param activity           activity
     * @param downloadInfo       下载文件信息
     */
    private static void pollDownload(long downloadId, DownloadManager manager, TPDownloadListener onDownloadListener, Activity activity, DownloadInfo downloadInfo) {
        boolean loading = true;
        boolean success = true;
        while (loading) {
            // 用于查询下载进度百分比
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = manager.query(query);
            // An empty cursor means the row no longer exists, so the download is reported as
            // failed.
            if (!cursor.moveToFirst()) {
                // 下载已被移除（如用户在通知栏取消）
                cursor.close();
                success = false;
                break;
            }
            // Float values make the division below fractional; integer division would truncate,
            // for example 1/3 to 0.
            float downloadBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            float totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Pending, running and paused statuses leave loading true, so the loop continues.
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                loading = false;
            } else if (status == DownloadManager.STATUS_FAILED) {
                loading = false;
                success = false;
            }
            Log.d("TPDown", "DownloadFile: " + downloadBytes + "/" + totalBytes);
            // 更新进度，总大小未知时为0
            float progress = totalBytes > 0 ? downloadBytes / totalBytes * 100 : 0;
            // 进度回调
            if (onDownloadListener != null) {
                // Called on the polling thread, not the main thread.
                onDownloadListener.onProcess(progress);
            }
            // A fresh final copy is captured per iteration, so each posted update shows that
            // iteration's value.
            runOnMainThread(() -> updateProgressMessage(progress));
            // Closed each pass; the early-exit path above closes before breaking.
            cursor.close();
        }
        if (onDownloadListener != null) {
            String apkFullPath = ApkInstaller.getApkDirectory(activity) + "/" + downloadInfo.apkName;
            // Failure, whether from a removed row or STATUS_FAILED, reports an empty path.
            onDownloadListener.isFinish(success, success ? apkFullPath : "");
        }
        runOnMainThread(DownloadUpdater::hideProgress);
    }

    /**
     * 更新进度
     *
     * @param progress 百分比
     */
    private static void updateProgressMessage(float progress) {
        if (progressDialog != null) {
            // For example, 42.5 is shown as "下载中:42.50%".
            progressDialog.setMessage("下载中:" + String.format("%.2f", progress) + "%");
        }
    }

    /**
     * 显示进度条
     */
    private static void showProgress(Activity activity) {
        // Overwrites the static field, so with two downloads running only the latest dialog can be
        // updated or hidden.
        progressDialog = ProgressDialog.show(activity, "正在更新...", "下载中...", true);
        progressDialog.setMax(100);
    }

    /**
     * 隐藏进度条
     */
    private static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 关闭进度条
     */
    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 查询是否下载完成
     *
     * @param context    context
     * @param downloadId 下载ID
     * @return 是否下载完成
     */
    public static boolean isDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        try (Cursor cursor = downloadManager.query(query)) {
            cursor.moveToFirst();
            // moveToFirst on an empty cursor leaves it after the last row, so an unknown ID
            // returns false.
            if (cursor.isAfterLast()) {
                return false;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Pending, running, paused and failed downloads all return false.
            return status == DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    /**
     * url验证
     *
     * @param urlString 地址
     * @return bool
     */
    private static boolean isUrlReachable(String urlString) {
        try {
            // 创建URL对象
            URL url = new URL(urlString);
            // 打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置是否使用缓存
            connection.setUseCaches(false);
            // 设置是否自动跟随重定向
            connection.setInstanceFollowRedirects(true);
            // 设置连接超时时间
            connection.setConnectTimeout(5000);
            // 设置读取超时时间
            connection.setReadTimeout(5000);
            try {
                // 建立连接
                connection.connect();
            } catch (Exception e) {
                e.printStackTrace();
                // Connection failures such as DNS errors or timeouts count as unreachable.
                return false;
            }
            // 获取HTTP响应码
            int statusCode = connection.getResponseCode();
            connection.disconnect();
            // 状态码在100到399之间均视为链接地址可达
            return statusCode >= 100 && statusCode < 400;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
