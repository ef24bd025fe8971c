/*
 * Adapts the banner ad to the loader interface: each call goes to the BannerManager singleton
 * under this loader's adId, and Load passes the loader itself as the callback.
 */
package app.sdk.ads.logic.loader;

import android.app.Activity;

import app.sdk.ad.BannerManager;
import app.sdk.ad.IAdListener;

public class BannerAdLoader extends BaseAdListener implements IAdLoader {


    public BannerAdLoader(String adId, IAdListener listener){
        super(adId, listener);
    }

    @Override
    public void Close(Activity activity) {
        BannerManager.getInstance().closeBanner(adId);
    }

    @Override
    public void Load(String pos) {
        // A second Load while one is still in flight is dropped.
        if(loading){
            return;
        }
        loading = true;
        BannerManager.getInstance().loadBanner(adId, this);
    }

    @Override
    public void Show(Activity activity) {
        BannerManager.getInstance().showBanner(adId);
    }

    @Override
    public boolean isLoaded() {
        return BannerManager.getInstance().isLoaded(adId);
    }
}
