package app.sdk.ads.logic.loader;

import app.sdk.ad.IAdListener;

public class BaseAdListener implements IAdListener {
    protected  boolean loading;
    protected  String adId;
    protected IAdListener listener;
    public BaseAdListener(String adId,IAdListener listener){
        this.adId = adId;
        this.listener = listener;
    }
    @Override
    public void OnAdClick(String ad_type, String ad_id) {
        listener.OnAdClick(ad_type,ad_id);
    }

    @Override
    public void OnAdClose(String ad_type, String ad_id, boolean ad_show) {
        loading = false;
        listener.OnAdClose(ad_type,ad_id,ad_show);
    }

    @Override
    public void OnAdFail(String ad_type, String ad_id) {
        loading = false;
        listener.OnAdFail(ad_type,ad_id);
    }

    @Override
    public void OnAdGroupLoadStart(String ad_type) {
        listener.OnAdGroupLoadStart(ad_type);
    }

    @Override
    public void OnAdImpression(String ad_type, String ad_id) {
        listener.OnAdImpression(ad_type,ad_id);
    }

    @Override
    public void OnAdLoad(String ad_type) {
        loading = false;
        listener.OnAdLoad(ad_type);
    }

    @Override
    public void OnReward(String ad_type, String ad_id) {
        listener.OnReward(ad_type,ad_id);
    }
}
