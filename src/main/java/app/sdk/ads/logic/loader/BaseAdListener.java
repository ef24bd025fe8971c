/*
 * Forwards every ad callback unchanged to the wrapped listener, while tracking whether a request
 * is still in progress. The loading flag is protected, so subclasses set it when they start a
 * load, and it is cleared here when the load finishes, fails or the ad closes.
 */
package app.sdk.ads.logic.loader;

import app.sdk.ad.IAdListener;

public class BaseAdListener implements IAdListener {
    /**
     * True from the time a subclass starts a load until OnAdLoad, OnAdFail or OnAdClose arrives.
     */
    protected  boolean loading;
    protected  String adId;
    protected IAdListener listener;
    public BaseAdListener(String adId,IAdListener listener){
        this.adId = adId;
        this.listener = listener;
    }
    @Override
    public void OnAdClick(String key, String info) {
        listener.OnAdClick(key,info);
    }

    @Override
    public void OnAdClose(String key, String info, boolean rewarded) {
        loading = false;
        listener.OnAdClose(key,info,rewarded);
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        loading = false;
        listener.OnAdFail(key,errorMsg);
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        listener.OnAdGroupLoadStart(key);
    }

    @Override
    public void OnAdImpression(String key, String info) {
        listener.OnAdImpression(key,info);
    }

    @Override
    public void OnAdLoad(String key) {
        loading = false;
        listener.OnAdLoad(key);
    }

    @Override
    public void OnReward(String key, String info) {
        listener.OnReward(key,info);
    }
}
