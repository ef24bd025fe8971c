package t.sdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.ad.IAdListener;

/** Records what reaches the game's IAdListener, one "Callback:first:second" line each. */
public class AdEvents implements IAdListener {
    public final List<String> events = new CopyOnWriteArrayList<>();

    public boolean has(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Override
    public void OnAdClick(String adId, String adType) {
        events.add("OnAdClick:" + adId);
    }

    @Override
    public void OnAdClose(String adId, String adType, boolean back) {
        events.add("OnAdClose:" + adId + ":" + back);
    }

    @Override
    public void OnAdImpression(String adId, String adType) {
        events.add("OnAdImpression:" + adId + ":" + adType);
    }

    @Override
    public void OnAdFail(String adId, String errorMsg) {
        events.add("OnAdFail:" + adId + ":" + errorMsg);
    }

    @Override
    public void OnAdLoad(String adType) {
        events.add("OnAdLoad:" + adType);
    }

    @Override
    public void OnReward(String adType, String adId) {
        events.add("OnReward:" + adType + ":" + adId);
    }

    @Override
    public void OnAdGroupLoadStart(String adId) {
        events.add("OnAdGroupLoadStart:" + adId);
    }
}
