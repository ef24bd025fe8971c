/*
 * Runs one APK download off the main thread and acts on its result. configure must be called
 * before start, because run passes the stored fields to DownloadManagerHelper.download. That call
 * blocks until the download ends and then calls onResult on this same thread. On success the
 * thread opens the system installer and reports the finish through CrossProxy's callback, using
 * the flag in CrossConfig to limit this to one report per package.
 */
package com.ralbelix.rich.cross.sdk.http;

import android.app.Activity;
import android.content.Context;

import com.ralbelix.rich.cross.sdk.CrossProxy;
import com.ralbelix.rich.cross.sdk.cross.CrossConfig;

public class ApkDownloadThread extends Thread implements DownloadManagerHelper.DownloadCallback
{
    private Context context;
    private String url;
    private String appCode;
    private String pkgName;
    private String saveName;
    private String name;

    public ApkDownloadThread()
    {
    }

    public void configure(Context context, String url, String appCode, String pkgName,
            String saveName, String name)
    {
        this.context = context;
        this.url = url;
        this.appCode = appCode;
        this.pkgName = pkgName;
        this.saveName = saveName;
        this.name = name;
    }

    @Override
    public void run()
    {
        DownloadManagerHelper.download(this.context, this.url,
                this.appCode, this.pkgName, this.saveName, this.name, this);
        // With no Runnable supplied, Thread.run does nothing here.
        super.run();
    }

    @Override
    public void onResult(boolean success, String appCode, String pkgName, String name, String path)
    {
        if (success)
        {
            // The context is the one passed from the adapter, cast to Activity. Failure results
            // arrive with empty strings and are ignored by the success check.
            PackageHelper.installApk((Activity) this.context, path);
            // Checking isPending and then calling markDownloaded makes the finish callback fire at
            // most once per package, across restarts too, because the flag is persisted.
            if (CrossProxy.callback != null && CrossConfig.isPending(context, pkgName))
            {
                CrossProxy.callback.onDownloadFinish(name, appCode);
                CrossConfig.markDownloaded(context, pkgName);
            }
        }
    }
}
