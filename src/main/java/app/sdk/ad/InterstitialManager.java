/*
 * Keeps one interstitial ad object per placement key and passes its SDK callbacks on to registered
 * IAdListener objects. A single shared manager maps each key to an InterstitialEntry. The entry is
 * created on the first loadAd for that key and is never removed, so later calls reuse its ad
 * object and its listener list. loadAd starts a request only when the key's ad is neither ready
 * nor loading, and the entry's ad listener clears loading on failure, success or close. showAd
 * shows only a ready ad and posts the show to the main thread.
 */
package app.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

import app.sdk.ads.tool.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterstitialManager {
    private static final InterstitialManager instance = new InterstitialManager();
    /**
     * Keyed by placement key; no code here removes an entry, so a key's state lasts as long as the
     * manager does.
     */
    private Map<String, InterstitialEntry> entries = new HashMap<>();

    public static InterstitialManager getInstance() {
        return instance;
    }

    /**
     * Holds one key's ad object, its loading flag and its listeners. The ad listener below updates
     * the flags, so the manager's checks reflect SDK results.
     */
    public class InterstitialEntry {
        public String key;
        boolean loading = false;
        public ATInterstitial interstitial;
        boolean loaded;
        private List<IAdListener> listeners;

        /**
         * listeners starts null for each new entry, so the list is always created here and holds
         * just the listener passed in. A listener given to a later loadAd for an existing key is
         * never added.
         */
        public InterstitialEntry(String key, IAdListener listener) {
            this.key = key;
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            interstitial = new ATInterstitial(AdInitializer.getContext(), key);
            // interstitialListener is a field initializer, so it is assigned before this constructor
            // body runs and is non-null here.
            interstitial.setAdListener(interstitialListener);
        }

        /**
         * Each callback forwards to every registered listener in list order; video start, end and
         * error only log.
         */
        public ATInterstitialListener interstitialListener = new ATInterstitialListener() {
            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialClicked:" + key);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdClick(key, atAdInfo.toString());
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialFailed:" + key + ",msg:" + adError.getDesc());
                // Clearing loading lets the next loadAd for this key retry the request.
                loading = false;
                for (IAdListener adListener : listeners) {
                    adListener.OnAdFail(key, adError.getDesc());
                }
            }

            @Override
            public void onInterstitialAdLoaded() {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialLoaded" + key);
                loading = false;
                loaded = true;
                for (IAdListener adListener : listeners) {
                    adListener.OnAdLoad(key);
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialDismissed:" + key);
                // Closing clears loading but leaves loaded set. It runs before listeners are
                // notified, so a reload from OnAdClose keeps its loading flag.
                clearLoading();
                for (IAdListener adListener : listeners) {
                    adListener.OnAdClose(key, atAdInfo.toString(), true);
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                String msg = atAdInfo.toString();
                LogUtil.log(AdInitializer.getContext(), "onInterstitialShown:" + key + "\nAdInfo:" + msg);
                for (IAdListener adListener : listeners) {
                    adListener.OnAdImpression(key, msg);
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialAdVideoStart:" + key);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialAdVideoEnd:" + key);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                LogUtil.log(AdInitializer.getContext(), "onInterstitialAdVideoError：:" + key + "msg:" + adError.getDesc());
            }
        };

        private void clearLoading() {
            this.loading = false;
        }

        /**
         * Sets loading and sends OnAdGroupLoadStart before the request, so listeners see the start
         * before any result and isLoading stays true while the request is pending.
         */
        public void load() {
            LogUtil.log(AdInitializer.getContext(), "Start Load Interstitial: " + key);
            loading = true;
            for (IAdListener adListener : listeners) {
                adListener.OnAdGroupLoadStart(key);
            }
            interstitial.load();
        }

        public  void show(Activity activity) {
            LogUtil.log(AdInitializer.getContext(),"Start Show Interstitial: " + key);
            interstitial.show(activity);
        }

        /**
         * Any exception from the SDK readiness check is reported as not ready, so callers skip
         * showing instead of failing.
         */
        public boolean isReady() {
            try {
                return interstitial != null && interstitial.isAdReady();
            } catch (Exception e) {
                return false;
            }
        }
    }

    public InterstitialEntry getEntry(String key) {
        if (entries.containsKey(key)) {
            return entries.get(key);
        }
        return null;
    }

    /**
     * When the SDK is not initialized this only logs and carries on. Readiness is checked on the
     * calling thread before the show is posted to the main thread.
     */
    public void showAd(final Activity activity, final String key) {
        if (!AdInitializer.isInitialized()) {
            Log.d("InterstitialAD", "RequireInterstitial: ");
        }

        if (!isReady(key)) {
            return;
        }

        AdInitializer.runOnMainThread(() -> show(key, activity));
    }

    /**
     * Looks the entry up again when the posted task runs and does nothing if the key has no entry.
     */
    private void show(String key, Activity activity) {
        InterstitialEntry entry = getEntry(key);
        if(entry != null){
            entry.show(activity);
        }
    }

    /**
     * Example: the first call for key A creates and loads the entry. A second call while it is
     * loading, or once the ad is ready, does nothing. A later call when the ad is neither ready
     * nor loading loads the same entry again, still with the listener it was created with.
     */
    public void loadAd(String key, IAdListener listener) {
        if (!AdInitializer.isInitialized()) {
            Log.d("InterstitialAD", "RequireInterstitial: ");
        }

        if(!isReady(key) && !isLoading(key)){
            InterstitialEntry entry = getEntry(key);
            if(entry == null){
                entry = new InterstitialEntry(key, listener);
                entries.put(key, entry);
            }
            entry.load();
        }
    }

    /**
     * False for keys never passed to loadAd.
     */
    public boolean isLoading(String key) {
        InterstitialEntry entry = getEntry(key);
        return entry != null && entry.loading;
    }

    public boolean isReady(String key) {
        InterstitialEntry entry = getEntry(key);
        return entry != null && entry.isReady();
    }
}
