/*
 * Adapts the interstitial ad to the loader interface by forwarding Load, Show and isLoaded to the
 * InterstitialManager singleton under this loader's adId.
 */
package app.sdk.ads.logic.loader;

import android.app.Activity;

import app.sdk.ad.IAdListener;
import app.sdk.ad.InterstitialManager;

public class InterstitialAdLoader extends BaseAdListener implements IAdLoader {


    public InterstitialAdLoader(String adId, IAdListener listener){
        super(adId, listener);
    }

    /**
     * Close does nothing; the interstitial is not closed through this loader.
     */
    @Override
    public void Close(Activity activity) {

    }

    @Override
    public void Load(String pos) {
        // Each call starts a new load, whatever loading was before.
        loading = true;
        // the outer listener is passed directly, so callbacks bypass this loader
        InterstitialManager.getInstance().loadAd(adId,listener);
    }

    @Override
    public void Show(Activity activity) {
        InterstitialManager.getInstance().showAd(activity,adId);
    }

    @Override
    public boolean isLoaded() {
        return InterstitialManager.getInstance().isReady(adId);
    }
}
