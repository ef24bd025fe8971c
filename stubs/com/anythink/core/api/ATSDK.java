/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.core.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class ATSDK {
    /** How long a stand-in load or show takes, as if it went over the network. */
    public static final long DELAY_MS = 200;
    private static boolean inited;
    private static boolean networkLogDebug;

    public static void init(Context context, String appId, String appKey) {
        inited = context != null && appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void integrationChecking(Context context) {
        if (networkLogDebug) {
            android.util.Log.d("ATSDK", "integration checked for " + context.getPackageName() + ", inited=" + inited);
        }
    }

    /** Runs a load on the main looper: onFill when the SDK was initialised, else onNoFill. */
    public static void deliverLoad(Runnable onFill, java.util.function.Consumer<AdError> onNoFill) {
        boolean filled = inited;
        post(() -> {
            if (filled) {
                onFill.run();
            } else {
                onNoFill.accept(new AdError("4001", "no fill: ATSDK.init has not run"));
            }
        }, DELAY_MS);
    }

    /** The plain view that stands for an ad: its placement in white on a solid colour. */
    public static TextView plainAdView(Context context, String placementId, int color) {
        TextView adView = new TextView(context);
        adView.setText("AD " + placementId);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(color);
        adView.setGravity(Gravity.CENTER);
        return adView;
    }

    public static void post(Runnable action, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }
}
