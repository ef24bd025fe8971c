/*
 * Keeps one rewarded-video ad per placement key and passes its SDK events to the listener
 * registered with that key. loadRewardVideo creates the item on first use, hands a user id and
 * custom data from a JSON string to the SDK as local extras, and starts the request.
 * showRewardVideo plays the ad once the SDK reports it ready. These calls run on the calling
 * thread. Each item's flags track loading, close and reward state across one play, and a close
 * clears loading so the next load can start.
 */
package app.sdk.ad;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.ads.tool.LogUtil;

public class RewardVideoManager {
    private static final RewardVideoManager instance=new RewardVideoManager();
    public static RewardVideoManager getInstance() {
        return instance;
    }
    /**
     * Items are never removed, so a key keeps its SDK object and listener for the life of this
     * manager.
     */
    private Map<String,RewardVideoItem> items=new HashMap<>();
    public RewardVideoItem getItem(String key){
        if(items.containsKey(key)){
            return items.get(key);
        }
        return null;
    }

    public void loadRewardVideo(String key,IAdListener listener,String customDataJson) {
        // Only logs when the SDK is not initialized; the load continues.
        if(!AdInitializer.isInitialized()) Log.d("RewardVideoAD","RequireRewardVideo: ");
        // Skipped while an ad is ready or a request is pending; load() repeats the same check.
        if(isReady(key)||isLoading(key)) return;
        RewardVideoItem item=getItem(key);
        if(item==null){
            item=new RewardVideoItem(key,listener);
            items.put(key,item);
        }
        item.load(customDataJson);
    }
    public boolean isLoading(String key) {
        RewardVideoItem item=getItem(key);
        return item!=null&&item.loading;
    }

    public void showRewardVideo(String key) {
        if(!AdInitializer.isInitialized()) Log.d("RewardVideoAD","RequireRewardVideo: ");
        // Playback happens only when the SDK reports the ad ready; otherwise the call does
        // nothing.
        if(!isReady(key)) return;
        RewardVideoItem item=getItem(key);
        if(item!=null) item.show();
    }
    public boolean isReady(String key) {
        RewardVideoItem item=getItem(key);
        return item!=null&&item.isReady();
    }


    public class RewardVideoItem {
        public ATRewardVideoAd rewardVideoAd;
        public String key;
        private List<IAdListener> listeners;


        /**
         * closed keeps a close from being reported twice: it is set by a close or a failed play
         * and reset when a play starts.
         */
        public boolean closed = false;
        /**
         * loaded is set on success, but isReady asks the SDK instead of reading this flag.
         */
        public boolean loaded;
        public boolean loading = false;

        /**
         * listeners is always null when this body starts, so it is created here and holds only the
         * listener given at creation.
         */
        public RewardVideoItem(String key,IAdListener listener) {
            this.key = key;
            if(listeners==null) listeners=new ArrayList<>();
            if(!listeners.contains(listener)) listeners.add(listener);
            if(rewardVideoAd==null){
                // The SDK object and its listener are created once per item and reused for every
                // later load.
                rewardVideoAd=new ATRewardVideoAd(AdInitializer.getContext(),key);
                rewardVideoAd.setAdListener(videoListener);
            }
        }
        private ATRewardVideoListener videoListener=new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("RewardVideoAD", "onRewardedVideoAdLoaded() called");
                loading = false;
                loaded = true;
                LogUtil.log(AdInitializer.getContext(), "onRewardedVideoLoadSuccess:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdLoad(key);
                }
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.d("RewardVideoAD", "onRewardedVideoAdFailed() called with: adError = [" + adError + "]");
                LogUtil.log(AdInitializer.getContext(), String.format("onRewardedVideoLoadFailure:%s, error:%s, platform[%s]:%s", key
                        , adError.getDesc()
                        , adError.getPlatformCode(), adError.getPlatformMSG()));
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(key, "adKey:" + key + " error:" + adError.toString());
                }
            }
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // A new play resets closed and rewarded, so the close at its end is reported once,
                // with this play's reward result.
                closed = false;
                String adInfo = entity.toString();
                Log.d("RewardVideoAD", "onRewardedVideoAdPlayStart: " + adInfo);
                LogUtil.log(AdInitializer.getContext(), "onRewardedVideoStarted:" + key + "\nAdInfo:" + adInfo);

                rewarded = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(key, adInfo);
                }
            }
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

            }
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                // Marks the play as closed so a later close callback is dropped; listeners learn
                // of the failure through OnAdFail only.
                closed = true;
                rewarded = false;
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(key, adError.getDesc());
                }
                LogUtil.log(AdInitializer.getContext(), "onRewardedVideoPlaybackError:" + key + ",error:" + adError.getDesc());
            }
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                LogUtil.log(AdInitializer.getContext(), "onRewardedVideoClicked:" + key);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(key, entity.toString());
                }
            }

            // This field belongs to the listener object and is shared by all its callbacks:
            // onReward sets it and OnAdClose reports it.
            boolean rewarded = false;
            @Override
            public void onReward(ATAdInfo entity) {
                rewarded = true;
                LogUtil.log(AdInitializer.getContext(), "onReward:" + key + ",reward:true");
                for (IAdListener listener : listeners) {
                    listener.OnReward(key, entity.toString());
                }
            }
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // A second close for the same play, or a close after a failed play, is logged and
                // dropped.
                if (closed) {
                    LogUtil.log(AdInitializer.getContext(), "onRewardedVideoClosed:" + key + " is Already Closed!");
                    return;
                }
                closed = true;
                LogUtil.log(AdInitializer.getContext(), "onRewardedVideoClosed:" + key + " isRewarded:" + rewarded);
                // Clears loading before listeners are notified, so a new load can start after the
                // close, also from OnAdClose.
                finishLoading();
                for (IAdListener listener : listeners) {
                    listener.OnAdClose(key, entity.toString(), rewarded);
                }
            }
        };
        public void finishLoading() {
            loading = false;
        }
        /**
         * Example: {"userId":"u1"} gives the extras user_id "u1" and user_custom_data "", because
         * a missing key falls back to an empty string.
         */
        public void load(String customDataJson) {
            Log.d("RewardVideoAD", "Load() called with: key = [" + key + "], customDataJson = [" + customDataJson + "]");
            if (isReady()||loading) return;
            loading = true;
            Map<String, Object> map = new HashMap<>();
            try {
                JSONObject json = new JSONObject(customDataJson);
                String userId = json.has("userId") ? json.getString("userId") : "";
                String customData = json.has("customData") ? json.getString("customData") : "";
                Log.d("RewardVideoAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");
                map.put("user_id", userId);
                map.put("user_custom_data", customData);
            } catch (JSONException e) {
                // On malformed JSON the map stays empty, but the request still goes out with those
                // empty extras.
                e.printStackTrace();
            }
            // Extras are set before load() so the SDK request carries them.
            rewardVideoAd.setLocalExtra(map);
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(key);
            }
            rewardVideoAd.load();

        }
        /**
         * Any exception from the SDK's readiness check counts as not ready.
         */
        public boolean isReady() {
            boolean ready = false;
            try {
                 ready=rewardVideoAd != null&&rewardVideoAd.isAdReady();
            } catch (Exception ignored) {
            }
            return ready;
        }
        public void show() {
            if (isReady()) {
                // Casts the context to an Activity, which the SDK uses to present the video.
                rewardVideoAd.show((Activity) AdInitializer.getContext());
            }
        }
    }


}
