/*
 * Loads splash ads through the shared SplashManager, keyed by the ad id given at construction.
 * Because this object is passed in as the listener, the inherited callbacks clear the loading flag
 * and forward the outcome.
 */
package app.sdk.ads.logic.loader;

import android.app.Activity;

import app.sdk.ad.IAdListener;
import app.sdk.ad.SplashManager;

public class SplashAdLoader extends BaseAdListener implements IAdLoader {


    public SplashAdLoader(String adId, IAdListener listener){
        super(adId, listener);
    }

    @Override
    public void Close(Activity activity) {
    }

    @Override
    public void Load(String pos) {
        // Stops a second load while one is still pending, so repeated calls send only one request.
        if(loading){
            return;
        }
        loading = true;
        SplashManager.getInstance().load(adId, this,pos);
    }

    @Override
    public void Show(Activity activity) {
        SplashManager.getInstance().show(adId);
    }

    @Override
    public boolean isLoaded() {
        return SplashManager.getInstance().isReady(adId);
    }
}
