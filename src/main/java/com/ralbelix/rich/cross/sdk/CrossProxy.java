/*
 * Entry point that stores the host's callback and an index in static fields, then opens
 * CrossActivity by class name; the adapter and the download thread later read callback from here.
 */
package com.ralbelix.rich.cross.sdk;

import android.app.Activity;
import android.content.Intent;

public class CrossProxy
{
    public static ICrossCallback callback = null;
    public static int index = 0;

    public static void start(Activity activity, int index, ICrossCallback cb)
    {
        // Both statics are set before the activity starts so that its code can read them, and each
        // later call replaces both.
        callback = cb;
        CrossProxy.index = index;
        Intent intent = new Intent();
        intent.setClassName(activity.getApplicationContext(), "com.ralbelix.rich.cross.sdk.CrossActivity");
        activity.startActivity(intent);
    }
}
