/*
 * Manages splash ads per placement key: loads each key's ad, opens SplashActivity to display it,
 * and relays SDK callbacks to the key's IAdListener objects. A shared manager maps keys to
 * SplashEntry objects that are created on first load and never removed. A load call sets the
 * entry's loading flag at once and posts the request to the main thread, and the SDK listener
 * later clears the flag on success or failure. On dismissal the entry finishes SplashActivity,
 * destroys its ad object and notifies listeners, and the next load builds a new ad object.
 */
package app.sdk.ad;

import android.content.Intent;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;

import app.sdk.ads.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashManager {

    private static final SplashManager instance = new SplashManager();
    private Map<String, SplashEntry> entries = new HashMap<>();

    public static SplashManager getInstance() {
        return instance;
    }

    /**
     * Per-key state: closed stops one dismissal being handled twice, loading blocks duplicate
     * requests, and splashAd is null between destroy and the next doLoad.
     */
    public class SplashEntry {
        boolean closed = false;
        boolean loading = false;
        ATSplashAd splashAd = null;
        public boolean loaded;
        String key;
        private List<IAdListener> listeners;

        /**
         * listeners starts null, so only the listener from the first load for this key is kept.
         * splashListener is a field initializer, so it is already set when it is handed to the ad
         * constructor here.
         */
        public SplashEntry(String key, IAdListener listener) {
            this.key = key;
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (splashAd == null) {
                splashAd = new ATSplashAd(AdInitializer.getContext(), this.key, null, splashListener, 5000);
            }
        }

        ATSplashAdListener splashListener = new ATSplashAdListener() {
            @Override
            public void onAdLoadTimeout() {
                // Only logs. loading stays set here, because only onNoAdError, onAdLoaded and
                // destroy clear it.
                Log.d("SplashAD", "onAdLoadTimeout() called with: adError = [" + "AdLoadTimout" + "]");
            }

            @Override
            public void onNoAdError(AdError adError) {
                Log.d("SplashAD", "onSplashADAdFailed() called with: adError = [" + adError + "]");
                LogUtil.log(AdInitializer.getContext(), String.format("onSplashADLoadFailure:%s, error:%s, platform[%s]:%s", key, adError.getDesc(), adError.getPlatformCode(), adError.getPlatformMSG()));
                loading = false;

                // 加载报错回调加载事件
                for (IAdListener adListener : listeners) {
                    adListener.OnAdFail(key, adError.getDesc());
                }
            }

            @Override
            public void onAdLoaded(boolean isTimeout) {
                Log.d("SplashAD", "onSplashADAdLoaded() called");
                loading = false;
                loaded = true;
                LogUtil.log(AdInitializer.getContext(), "onSplashADLoadSuccess:" + key);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdLoad(key);
                }
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                // Reset on every show so the dismissal that follows this show is handled.
                closed = false;

                String msg = atAdInfo.toString();
                Log.d("SplashAD", "onSplashADAdPlayStart: " + msg);

                LogUtil.log(AdInitializer.getContext(), "onSplashADStarted:" + key + "\nAdInfo:" + msg);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdImpression(key, msg);
                }

                // 通知开屏页面广告已开始展示
                if (SplashActivity.getInstance() != null) {
                    // cancelTimer is called only when a SplashActivity instance exists; with none
                    // open, the impression is still reported to listeners.
                    SplashActivity.getInstance().cancelTimer();
                }
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(), "onSplashADClicked:" + key);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdClick(key, atAdInfo.toString());
                }
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
                // A repeated dismissal only logs, so SplashActivity is finished, the ad destroyed
                // and OnAdClose sent once per show until onAdShow or showSplash clears closed
                // again.
                if (closed) {
                    LogUtil.log(AdInitializer.getContext(), "onSplashADClosed:" + key + " is Already Closed!");
                } else {
                    closed = true;
                    // Always true here and used only in the log line; OnAdClose is passed true
                    // directly.
                    boolean isSplashCountDownZeroFinished = true;
                    LogUtil.log(AdInitializer.getContext(), "onSplashADClosed:" + key + " isRewarded:" + isSplashCountDownZeroFinished);
                    if (SplashActivity.getInstance() != null) {
                        SplashActivity.getInstance().finish();
                    }
                    // destroy runs before listeners are notified. It clears loading and drops the
                    // destroyed ad, so the next doLoad creates a new one.
                    destroy();

                    for (IAdListener adListener : listeners) {
                        // A null ad info is passed on as an empty string.
                        adListener.OnAdClose(key, atAdInfo != null ? atAdInfo.toString() : "", true);
                    }
                }
            }
        };

        private void doLoad() {
            // splashAd is rebuilt here after destroy. It uses the same listener and 5000 value as
            // the constructor.
            if(splashAd == null){
                splashAd = new ATSplashAd(AdInitializer.getContext(), key, null, splashListener, 5000);
            }
            // The start is announced after the ad object exists and before loadAd, so listeners
            // hear it before any result.
            for (IAdListener adListener : listeners) {
                adListener.OnAdGroupLoadStart(key);
            }

            splashAd.loadAd();
        }

        // 打开广告页面
        private void openSplashActivity() {
            // Passes the key to SplashActivity as the SplashAdUnitId extra.
            Intent i = new Intent(AdInitializer.getContext(), SplashActivity.class);
            i.putExtra("SplashAdUnitId", key);
            AdInitializer.getContext().startActivity(i);
        }

        /**
         * After destroy, isReady is false because splashAd is null, so load and show treat the key
         * as not loaded.
         */
        void destroy() {
            if (splashAd != null) {
                splashAd.onDestory();
                splashAd = null;
            }
            loading = false;
        }

        public void load(String customDataJson) {
            Log.d("SplashAD", "Load() called with: key = [" + key + "], customDataJson = [" + customDataJson + "]");

            // Example: two load calls in a row on one thread. The first sets loading before
            // posting doLoad, so the second sees loading as true and returns without making a
            // second request.
            if (isReady() || loading) {
                return;
            }

            loading = true;
            AdInitializer.runOnMainThread(this::doLoad);
        }

        /**
         * Exceptions from the SDK check count as not ready.
         */
        boolean isReady() {
            try {
                return splashAd != null && splashAd.isAdReady();
            } catch (Exception e) {
                return false;
            }
        }

        public void showSplash() {
            // closed is cleared before the activity opens so that this show's dismissal is not
            // skipped as a repeat.
            if(isReady()){
                closed = false;
                AdInitializer.runOnMainThread(this::openSplashActivity);
            }
        }
    }

    public SplashEntry getEntry(String key) {
        if (entries.containsKey(key)) {
            return entries.get(key);
        }
        return null;
    }

    /**
     * When the SDK is not initialized this only logs. The ready and loading check repeats the
     * entry's own check in load, and customDataJson is only written to the entry's log.
     */
    public void load(String key, IAdListener listener, String customDataJson) {
        if (!AdInitializer.isInitialized()) {
            Log.d("SplashAD", "RequireRewardVideo: ");
        }

        if(isReady(key) || isLoading(key)){
            return;
        }

        SplashEntry entry = getEntry(key);
        if(entry == null){
            entry = new SplashEntry(key, listener);
            entries.put(key, entry);
        }
        entry.load(customDataJson);

    }

    /**
     * 检查广告是不是在等待广告的过程中
     */
    public boolean isLoading(String key) {
        // False for keys that were never loaded.
        SplashEntry entry = getEntry(key);
        return entry != null && entry.loading;
    }

    /**
     * 显示开屏广告
     */
    public void show(String key) {
        if (!AdInitializer.isInitialized())
            Log.d("SplashAD", "RequireRewardVideo: ");
        // 如果广告没有加载成功，直接返回
        if (!isReady(key)) {
            return;
        }

        SplashEntry entry = getEntry(key);
        if (entry != null) {
            // showSplash checks readiness again before posting the activity start to the main
            // thread.
            entry.showSplash();
        }
    }

    public boolean isReady(String key) {
        SplashEntry entry = getEntry(key);
        return entry != null && entry.isReady();
    }
}
