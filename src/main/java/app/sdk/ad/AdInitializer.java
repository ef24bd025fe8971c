/*
 * Holds the context passed to init and starts the ad SDK once, guarded by a static flag;
 * runOnMainThread uses the stored context and posts work only when that context is an Activity.
 */
package app.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATSDK;

public class AdInitializer {

    public static Context getContext() {
        if(appContext != null) {
            return appContext;
        } else {
            return null;
        }
    }

    private static Context appContext;
    private static boolean initialized = false;
    public static void runOnMainThread(Runnable action) {
        if (AdInitializer.getContext() == null) return;

        Context ctx = AdInitializer.getContext();
        if(ctx instanceof Activity) {
            ((Activity) ctx).runOnUiThread(action);
        }
    }
    public static void init(String appId, String appKey, Context context) {
        // The context is replaced on every call, even a repeated call that skips SDK setup, so
        // getContext returns the latest one.
        appContext = context;
        if (isInitialized()) {
            return;
        }
        //初始化SDK
        ATSDK.init(context, appId, appKey);
        //开启网络日志调试
        ATSDK.setNetworkLogDebug(true);
        //检查AndroidManifest.xml配置是否正确
        ATSDK.integrationChecking(context);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

}
