/*
 * Enqueues a file download with the system DownloadManager and blocks the calling thread, polling
 * the download's row until it succeeds, fails or disappears. The outcome is reported once through
 * DownloadCallback. A failure carries empty strings in every field. A success carries the given
 * codes, the title as the name, and the local file path. Because of the blocking loop, the caller
 * must be on a worker thread, as ApkDownloadThread is.
 */
package com.ralbelix.rich.cross.sdk.http;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class DownloadManagerHelper
{
    private static void notifyFailure(DownloadCallback callback)
    {
        if (callback != null)
        {
            // Every field is an empty string on failure, so receivers must check success before
            // using the other values.
            callback.onResult(false, "", "", "", "");
        }
    }

    private static void notifySuccess(DownloadCallback callback, String appCode, String pkgName, String name, String path)
    {
        if (callback != null)
        {
            callback.onResult(true, appCode, pkgName, name, path);
        }
    }

    public static void download(Context context, String url, String appCode, String pkgName, String saveName, String title, DownloadCallback callback)
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null)
        {
            notifyFailure(callback);
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The path reported on success points into this app-specific external Downloads directory,
        // under saveName.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, saveName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setDescription("应用正在下载");
        long id = dm.enqueue(request);
        // The query is filtered to this id, so the cursor holds at most this download's row.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        boolean downloading = true;
        // Poll the download until it succeeds, fails or is removed
        while (downloading)
        {
            try
            {
                Cursor c = dm.query(query);
                if (c != null && c.moveToFirst())
                {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Pending, running and paused statuses match neither case, so the loop queries
                    // again on the next pass.
                    switch (status)
                    {
                        case DownloadManager.STATUS_FAILED:
                        {
                            downloading = false;
                            notifyFailure(callback);
                            break;
                        }
                        case DownloadManager.STATUS_SUCCESSFUL:
                        {
                            downloading = false;
                            notifySuccess(callback, appCode, pkgName, title, path.replace("file://", ""));
                            break;
                        }
                    }
                }
                else
                {
                    // The download was removed, e.g. cancelled from the notification
                    downloading = false;
                    notifyFailure(callback);
                }
                if (c != null)
                {
                    c.close();
                }
            }
            catch (Exception exception)
            {
                // Any exception while querying reports a failure once and leaves the loop.
                notifyFailure(callback);
                break;
            }
        }
    }

    public interface DownloadCallback
    {
        void onResult(boolean success, String appCode, String pkgName, String name, String path);
    }
}
