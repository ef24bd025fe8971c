/*
 * Adapts the rewarded video ad to the loader interface: calls go to the RewardVideoManager
 * singleton under adId, and Load passes this loader as the callback together with the position
 * string.
 */
package app.sdk.ads.logic.loader;

import android.app.Activity;

import app.sdk.ad.IAdListener;
import app.sdk.ad.RewardVideoManager;

public class RewardVideoAdLoader extends BaseAdListener implements IAdLoader {


    public RewardVideoAdLoader(String adId, IAdListener listener){
        super(adId, listener);
    }

    @Override
    public void Close(Activity activity) {
    }

    @Override
    public void Load(String pos) {
        // Ignores Load while a load is already under way.
        if(loading){
            return;
        }
        loading = true;
        RewardVideoManager.getInstance().loadRewardVideo(adId, this, pos);
    }

    @Override
    public void Show(Activity activity) {
        RewardVideoManager.getInstance().showRewardVideo(adId);
    }

    @Override
    public boolean isLoaded() {
        return RewardVideoManager.getInstance().isReady(adId);
    }
}
