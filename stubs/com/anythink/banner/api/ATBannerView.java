/*
 * Stand-in for the ad network SDK, which no registry here serves: it lets the SDK's ad code run.
 * No network and no real ads: a load fills after a short delay once ATSDK.init has run.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean loaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /** Fills the banner with a plain ad view. */
    public void loadAd() {
        loaded = false;
        ATSDK.deliverLoad(() -> {
            removeAllViews();
            addView(ATSDK.plainAdView(getContext(), placementId, Color.rgb(0xAD, 0x14, 0x57)),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            listener.onBannerLoaded();
        }, error -> listener.onBannerFailed(error));
    }

    /** Releases the ad view. */
    public void destroy() {
        loaded = false;
        removeAllViews();
    }

    /** A loaded banner reports show each time it becomes visible. */
    @Override
    public void setVisibility(int visibility) {
        boolean shown = visibility == View.VISIBLE && getVisibility() != View.VISIBLE;
        super.setVisibility(visibility);
        if (shown && loaded && listener != null) {
            listener.onBannerShow(new ATAdInfo(placementId));
        }
    }
}
