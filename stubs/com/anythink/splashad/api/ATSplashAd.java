/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

import java.util.Map;

public class ATSplashAd {
    /** How long a shown splash counts down before it reports dismiss. */
    public static final long COUNTDOWN_MS = 1000;
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public ATSplashAd(Context context, String placementId, Map<String, Object> localExtra, ATSplashAdListener listener, int fetchTimeout) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void checkSplashDefaultConfigList(Context context, String placementId, Map<String, Object> defaultConfig) {
    }

    /** A destroyed ad loads no more. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        ATSDK.deliverLoad(() -> {
            ready = true;
            listener.onAdLoaded(false);
        }, listener::onNoAdError);
    }

    public boolean isAdReady() {
        return ready;
    }

    /** Puts a plain ad view in the container, reports show, then dismiss after the countdown. */
    public void show(Activity activity, ViewGroup container) {
        if (!ready) {
            return;
        }
        ready = false;
        container.addView(ATSDK.plainAdView(activity, placementId, Color.rgb(0x6A, 0x1B, 0x9A)), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ATAdInfo info = new ATAdInfo(placementId);
        listener.onAdShow(info);
        ATSDK.post(() -> listener.onAdDismiss(info, null), COUNTDOWN_MS);
    }

    public void onDestory() {
        ready = false;
        destroyed = true;
    }
}
