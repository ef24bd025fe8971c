/*
 * Records IAdListener callbacks as strings that tests match by prefix: the callback name and key,
 * then the info, error text or rewarded flag where the callback has one, except OnAdClick, which
 * drops its info. A copy-on-write list lets callbacks append from other threads while a test
 * reads.
 */
package t.sdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sdk.ad.IAdListener;

/** Records what reaches the game's IAdListener, one "Callback:first:second" line each. */
public class AdEvents implements IAdListener {
    public final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * A bare prefix matches longer keys too: has("OnAdLoad:g1") also finds OnAdLoad:g10.
     */
    public boolean has(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Override
    public void OnAdClick(String key, String info) {
        events.add("OnAdClick:" + key);
    }

    @Override
    public void OnAdClose(String key, String info, boolean rewarded) {
        events.add("OnAdClose:" + key + ":" + rewarded);
    }

    @Override
    public void OnAdImpression(String key, String info) {
        events.add("OnAdImpression:" + key + ":" + info);
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        events.add("OnAdFail:" + key + ":" + errorMsg);
    }

    @Override
    public void OnAdLoad(String key) {
        events.add("OnAdLoad:" + key);
    }

    @Override
    public void OnReward(String key, String info) {
        events.add("OnReward:" + key + ":" + info);
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        events.add("OnAdGroupLoadStart:" + key);
    }
}
