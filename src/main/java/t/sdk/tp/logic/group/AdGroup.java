/*
 * One named group of ad units for a single ad type, presented to its listener as a single ad. The
 * constructor creates a loader per unit id; load starts either the primary or the backup units and
 * arms an 8-second timeout. Per-unit callbacks arrive here as IAdListener calls and are reported
 * with the group name instead of the unit id: load is reported once on the first success, failure
 * once when every unit in the current round has failed. keyLoadStatus, loaded and failReported are
 * per-round state that load resets.
 */
package t.sdk.tp.logic.group;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.sdk.ad.IAdListener;
import app.sdk.ads.logic.loader.BannerAdLoader;
import app.sdk.ads.logic.loader.IAdLoader;
import app.sdk.ads.logic.loader.InterstitialAdLoader;
import app.sdk.ads.logic.loader.RewardVideoAdLoader;
import app.sdk.ads.logic.loader.SplashAdLoader;
import app.sdk.ads.logic.model.AdGroupInfo;
import app.sdk.ads.logic.model.AdUnit;
import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.tool.LogUtil;

public class AdGroup implements IAdListener {
    /**
     * true means that unit has failed in the current round; isAllLoadError reads only this map.
     */
    private HashMap<String, Boolean> keyLoadStatus = new HashMap<>();
    private HashMap<String, IAdLoader> loaders;
    private ArrayList<String> primaryKeys;
    private ArrayList<String> secondaryKeys;
    private AdGroupInfo groupInfo;
    public TpAdType adType;
    private IAdListener listener;
    /**
     * Set by the first OnAdLoad or when the timeout task runs; blocks further group-level load
     * reports for the round.
     */
    private boolean loaded;
    public Timer timer = new Timer();
    boolean failReported = false;

    public AdGroup(TpAdType type, AdGroupInfo groupInfo, IAdListener listener) {
        this.adType = type;
        this.groupInfo = groupInfo;
        this.listener = listener;
        loaders = new HashMap<>();

        this.primaryKeys = new ArrayList<>();
        for (AdUnit v : groupInfo.units) {
            primaryKeys.add(v.unitId);
            createLoader(v);
            // Both primary and backup ids start as not failed; the first load narrows the map to
            // one of the two sets.
            setKeyStatus(v.unitId, false);
        }

        this.secondaryKeys = new ArrayList<>();
        if (groupInfo.backupUnits != null) {
            for (AdUnit v : groupInfo.backupUnits) {
                secondaryKeys.add(v.unitId);
                createLoader(v);
                setKeyStatus(v.unitId, false);
            }
        }
    }

    /**
     * One loader per unit id, so a duplicate id in units or backupUnits reuses the first loader.
     * Units of any other type get no loader, and load() skips them.
     */
    private void createLoader(AdUnit unit) {
        if (loaders.containsKey(unit.unitId)) {
            return;
        }
        switch (unit.type) {
            case INT_NORMAL:
                loaders.put(unit.unitId, new InterstitialAdLoader(unit.unitId, this));
                break;
            case REWARD:
                loaders.put(unit.unitId, new RewardVideoAdLoader(unit.unitId, this));
                break;
            case SPLASH:
                loaders.put(unit.unitId, new SplashAdLoader(unit.unitId, this));
                break;
            case BANNER:
                loaders.put(unit.unitId, new BannerAdLoader(unit.unitId, this));
                break;
            default:
                break;
        }
    }

    private void setKeyStatus(String key, boolean status) {
        this.keyLoadStatus.put(key, status);
    }

    private void startTimeout(boolean secondary) {
        // If the round has neither loaded nor fully failed, every unit in both lists is failed, so
        // the group reports one failure with "Group Time Out". loaded is then set, so a late
        // success in this round is not reported.
        TimerTask task = new TimerTask() {
            public void run() {
                LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: TimeoutCheck() isLoaded:" + isLoaded() + " isAllLoadError" + isAllLoadError());

                if (!loaded && !isAllLoadError()) {
                    for (AdUnit v : groupInfo.units) {
                        OnAdFail(v.unitId, "Group Time Out");
                    }
                    if (groupInfo.backupUnits != null) {
                        for (AdUnit v : groupInfo.backupUnits) {
                            OnAdFail(v.unitId, "Group Time Out");
                        }
                    }
                }

                loaded = true;
                timer = null;
            }
        };

        // Cancels any timer from an earlier round so its task cannot fire against this one.
        cancelTimeout();

        this.timer = new Timer();
        // 启动定时器
        this.timer.schedule(task, 8000);
    }

    private TpAdType findAdType(String key)
    {
        for (AdUnit v : groupInfo.units) {
            if (v.unitId.equals(key)) {
                return v.type;
            }
        }
        for (AdUnit v : groupInfo.backupUnits) {
            if (v.unitId.equals(key)) {
                return v.type;
            }
        }

        return TpAdType.NONE;
    }

    /**
     * Called from OnAdLoad and OnAdFail as well, so any unit outcome stops the group timeout.
     */
    private void cancelTimeout() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Each callback first checks the key against both unit lists and drops unknown keys.
     */
    private boolean hasKey(String key) {
        for (AdUnit v : groupInfo.units) {
            if (v.unitId.equals(key)) {
                return true;
            }
        }
        if (groupInfo.backupUnits != null) {
            for (AdUnit v : groupInfo.backupUnits) {
                if (v.unitId.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void OnAdClick(String key, String info) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdClick() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "]");
        listener.OnAdClick(this.groupInfo.name, info);
    }

    @Override
    public void OnAdClose(String key, String info, boolean rewarded) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdClose() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "]");
        listener.OnAdClose(this.groupInfo.name, info, rewarded);
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdFail() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "] error = [" + errorMsg + "]");

        // 看看所有的单广告都失败了没有
        setKeyStatus(key, true);
        // With statuses {a:true, b:false} the group stays silent; only when b also fails is the
        // group failure sent, and failReported keeps it to one report until the next load.
        if (isAllLoadError()) {
            if (!failReported) {
                listener.OnAdFail(this.groupInfo.name, errorMsg);
                failReported = true;
            }
        }

        // A single unit failure also ends the timeout, after which the group waits on the
        // remaining units' own callbacks.
        cancelTimeout();
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdGroupLoadStart() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "]");
        listener.OnAdGroupLoadStart(this.groupInfo.name);
    }

    @Override
    public void OnAdImpression(String key, String info) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdImpression() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "]");
        listener.OnAdImpression(this.groupInfo.name, info);
    }

    @Override
    public void OnAdLoad(String key) {
        if (!hasKey(key)) return;

        LogUtil.log("AdGroup[" + adType + "][" + groupInfo.name + "]: OnAdLoad() called with: " + "type = [" + findAdType(key) + "] key = [" + key + "]");

        cancelTimeout();

        // 是否不管哪个子广告加载成功回调都会给
        if (!loaded) {
            listener.OnAdLoad(this.groupInfo.name);
            loaded = true;
        }
    }

    @Override
    public void OnReward(String key, String info) {
        if (!hasKey(key)) return;

        listener.OnReward(this.groupInfo.name, info);
    }

    public IAdLoader getLoader(String key) {
        return loaders.get(key);
    }

    /**
     * HashMap iteration order decides which loaded unit is closed when several are loaded; only
     * one is.
     */
    public void closeLoaded(Activity activity) {
        for (IAdLoader v : loaders.values()) {
            if (v.isLoaded()) {
                v.Close(activity);
                break;
            }
        }
    }

    /**
     * Units whose loader is already loaded are skipped, so they give no callback this round. A
     * secondary load with no backup units reports failure at once, and the timeout is still armed.
     */
    public void load(String key, boolean secondary) {
        failReported = false;
        loaded = false;

        resetKeyStatus(secondary);

        if (!secondary) {
            for (String unitId : primaryKeys) {
                IAdLoader loader = getLoader(unitId);
                if (loader != null && !loader.isLoaded())
                    loader.Load(key);
            }
        } else {
            if (secondaryKeys.size() > 0) {
                for (String unitId : secondaryKeys) {
                    IAdLoader loader = getLoader(unitId);
                    if (loader != null && !loader.isLoaded())
                        loader.Load(key);
                }
            } else {
                if (this.listener != null) {
                    this.listener.OnAdFail(this.groupInfo.name, "not init ad group");
                }
            }
        }

        startTimeout(secondary);
    }

    /**
     * Clearing first means only the chosen set is tracked, so failures of the other set's units
     * cannot complete or block this round.
     */
    public void resetKeyStatus(boolean secondary) {

        if (this.keyLoadStatus != null) {
            this.keyLoadStatus.clear();
        }

        if (!secondary) {
            for (AdUnit v : this.groupInfo.units) {
                setKeyStatus(v.unitId, false);
            }
        } else {
            if (this.groupInfo.backupUnits != null) {
                for (AdUnit v : this.groupInfo.backupUnits) {
                    setKeyStatus(v.unitId, false);
                }
            }
        }
    }

    /**
     * An empty map counts as all failed.
     */
    public boolean isAllLoadError() {
        for (Boolean failed : keyLoadStatus.values()) {
            if (!failed) return false;
        }
        return true;
    }

    /**
     * Shows the first loaded unit found, in HashMap order, from either list and from any earlier
     * round.
     */
    public void show(Activity activity) {
        for (IAdLoader v : loaders.values()) {
            if (v.isLoaded()) {
                v.Show(activity);
                break;
            }
        }
    }

    public boolean isLoaded() {
        for (IAdLoader v : loaders.values()) {
            if (v.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the group name, not on the ad type.
     */
    public boolean isAdTypeOf(String name) {
        return groupInfo.name.equals(name);
    }
}
