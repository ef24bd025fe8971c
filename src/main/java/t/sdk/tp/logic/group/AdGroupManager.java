/*
 * Picks which of an ordered list of ad groups to load from, walks down the list when loads fail,
 * and moves its starting point after each success. Load picks a start index, or an earlier
 * remotely configured lock group, and tryLoadNext passes each attempt to an AdGroup. The AdGroups
 * report back through the IAdListener callbacks here: OnAdFail moves on to the next index, and
 * OnAdLoad ends the pass and shifts the start index by remote step sizes. The start group's name
 * is saved in preferences for each ad type. InitAdGroup sets the remote settings, lock index and
 * start index that Load relies on, and every callback is forwarded to the listener given to
 * SetListener.
 */
package t.sdk.tp.logic.group;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import sdk.remote.config.abtest.SdkSettings;
import t.sdk.api.RemoteInfo;
import app.sdk.ad.IAdListener;
import app.sdk.ads.logic.model.AdGroupInfo;
import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.tool.LogUtil;
import app.sdk.ads.tool.PrefsUtils;

public class AdGroupManager implements IGroupMgr, IAdListener {

    private Context context;
    private TpAdType adType;
    private ArrayList<AdGroup> groups;
    private boolean groupLoading;
    private boolean isLocked;

    /**
     * Start index for the next load pass. 999 marks that the last pass ran past the end of the
     * list; setCurrentGroup then saves the remote load key instead of a group name.
     */
    private int curGroupIndex;
    /**
     * Set to -1 by InitAdGroup when the lock key is not in the list; until InitAdGroup runs it
     * stays 0.
     */
    private int lockGroupIndex;
    /**
     * Index being tried in the current pass. OnAdFail increments it, and OnAdLoad compares it with
     * curGroupIndex to choose a step.
     */
    private int nextGroupIndex;
    /**
     * Load refuses to start a new pass less than 10000 ms after this time.
     */
    private long lastLoadTime;
    private String prefKey = "KEY_AD_GROUP";
    private ArrayList<String> groupKeys = new ArrayList<>();
    private IAdListener listener;

    String loadKey;//最后一次转发的加载key

    private boolean hasSubGroups = true;
    /**
     * Cleared at the start of every pass; OnAdFail and OnAdLoad drop callbacks for keys held here.
     */
    private ArrayList<String> timedOutKeys = new ArrayList<>();

    private RemoteInfo remoteInfo;

    public AdGroupManager(Context context, TpAdType groupType, ArrayList<AdGroupInfo> listGroup) {
        this.context = context;
        // The ad type prefix gives each ad type its own stored start group.
        prefKey = groupType + "_" + prefKey;


        adType = groupType;
        //loop init group data
        groups = new ArrayList<>();
        groupKeys = new ArrayList<>();
        // Becomes true only if at least one group has backup units.
        hasSubGroups = false;
        for (AdGroupInfo group : listGroup) {
            groups.add(new AdGroup(groupType, group, this));
            groupKeys.add(group.name);

            if (group.backupUnits != null && !group.backupUnits.isEmpty()) {
                hasSubGroups = true;
            }
        }
        // Epoch milliseconds are far above Integer.MAX_VALUE, so the first Load sees a huge
        // difference and passes the 10000 ms check.
        resetLoadTime();
    }


    /**
     * Both step sizes fall back to 1 until InitAdGroup has fetched remote settings.
     */
    private int getGroupStepUps() {
        if (remoteInfo != null) {
            return remoteInfo.GroupStepUps;
        } else {
            return 1;
        }
    }

    private int getGroupStepDowns() {
        if (remoteInfo != null) {
            return remoteInfo.GroupStepDowns;
        } else {
            return 1;
        }
    }

    /**
     * Returns the first group whose isAdTypeOf accepts the key, or null when none does.
     */
    private AdGroup findGroup(String key) {
        for (AdGroup g : groups) {
            if (g.isAdTypeOf(key)) {
                return g;
            }
        }
        return null;
    }


    private void setCurrentGroup(int newGroupIndex) {
        this.curGroupIndex = newGroupIndex;
        String newKey;
        // Index 999 or a negative index falls through to the remote load key, which is empty
        // without remote settings.
        if (newGroupIndex >= 0 && groupKeys.size() > curGroupIndex) {
            newKey = groupKeys.get(curGroupIndex);
        } else {
            newKey = getLoadKey();
        }
        //save new KEY
        saveGroupKey(newKey);
    }

    private void tryLoadNext(int group, String keyFromWhere) {//LoadKey 传入

        // An index past the end ends the pass as a failure of the whole list.
        if (group < groupKeys.size()) {

            String key = groupKeys.get(group);
            LogUtil.log("AdGroup[" + adType + "]: TryLoadNext() called with: key = [" + key + "] group = [" + group + "]");
            // A group that already holds an ad is reported as loaded at once, with no new load
            // request.
            if (isGroupLoaded(key)) {
                LogUtil.log("AdGroup[" + adType + "]: TryLoadNext() Check IsLoaded called with: key = [" + key + "] group = [" + group + "]");
                OnAdLoad(key);//last check
            } else if (!tryLoad(key, keyFromWhere)) {
                OnAdFail(key, "load error key:{key}");
            }

        } else {
            //not found
            setCurrentGroup(999);
            LogUtil.log("AdGroup[" + adType + "]: TryLoadNext() called falid error curAdIndex: [" + group + "]");

            if (listener != null) {
                listener.OnAdFail(adType.name(), "Load whole group failed!!");
            }
            // Clearing the flag lets a later Load run, still subject to the 10000 ms limit.
            groupLoading = false;
        }
    }

    private boolean tryLoad(String key, String keyFromWhere) {
        //find real ad
        AdGroup group = findGroup(key);
        if (group != null) {
            // Kept so that OnAdFail can pass the same caller key to the next attempt.
            loadKey = keyFromWhere;
            group.load(keyFromWhere, hasSubGroups);
            return true;
        }
        return false;
    }


    private boolean isGroupLoaded(String key) {
        AdGroup group = findGroup(key);
        return group != null && group.isLoaded();
    }

    private void resetLoadGroup() {

        // Only ever lowers the start index toward the remote load key. A load key that is not in
        // the list leaves it as it is.
        int fixedCurrentKey = Math.min(groupKeys.indexOf(getLoadKey()), curGroupIndex);

        // Example: load key at index 2 and curGroupIndex 4 gives min 2, so the start index moves
        // to 2; with curGroupIndex 999 it also moves to 2.
        if (fixedCurrentKey >= 0 && fixedCurrentKey != curGroupIndex) {//当前key下调
            LogUtil.log("AdGroup[" + adType + "]: ResetLoadGroup: [" + this.curGroupIndex + "] => [" + fixedCurrentKey + "]");
            setCurrentGroup(fixedCurrentKey);
        }
    }

    private void resetLoadTime() {
        lastLoadTime = Integer.MAX_VALUE;
    }

    private void saveGroupKey(String newKey) {
        PrefsUtils.putString(context, prefKey, newKey);
    }

    private String getLoadKey() {
        String loadKey = "";
        if (remoteInfo != null) {
            loadKey = remoteInfo.RewardAdKeyForLoad;
        }
        return loadKey;
    }

    private String loadSavedKey() {
        return PrefsUtils.getString(context, prefKey, "");
    }

    private String getLockKey() {
        String lockKey = "";
        if (remoteInfo != null) {
            lockKey = remoteInfo.RewardAdKeyForLock;
        }
        return lockKey;
    }


    //region IGroupMgr

    //调用关闭
    @Override
    public void Close(Activity activity) {
        LogUtil.log("AdGroup[" + adType + "]: Close() called");
        //close group
        for (AdGroup group : groups) {
            // Closes every group that holds an ad, not just the first.
            if (group.isLoaded()) {
                group.closeLoaded(activity);
            }
        }
    }

    //初始化组信息
    @Override
    public void InitAdGroup() {
        LogUtil.log("AdGroup[" + adType + "]: InitAdGroup()");

        //get setting
        remoteInfo = SdkSettings.getRemoteConfig().GetInfo(adType);

        //set lock key
        lockGroupIndex = groupKeys.indexOf(getLockKey());
        //Save<<Load
        int savedIndex = groupKeys.indexOf(loadSavedKey());
        // Priority: the saved preference, then the remote load key, then index 1 when there are
        // two or more groups, otherwise 0.
        savedIndex = savedIndex >= 0 ? savedIndex : groupKeys.indexOf(getLoadKey());
        savedIndex = savedIndex >= 0 && groupKeys.size() > savedIndex ? savedIndex : groupKeys.size() > 1 ? 1 : 0;
        //check when savedIndex>=0&&savedIndex<groupKeys.size()
        if (savedIndex >= 0 && groupKeys.size() > savedIndex) {
            setCurrentGroup(savedIndex);
            // Example: saved index 3 and load key at index 1 end at start index 1.
            this.resetLoadGroup();//重新设置组映射关系
        } else {
            LogUtil.log("RewardVideoAD SetRewardGroupEnable() Disable By keyCfg error");
        }
    }

    //加载组信息
    @Override
    public void Load(String key) {

        // While a pass is running, a new Load fails at once instead of starting a second pass.
        if (groupLoading) {
            LogUtil.log("AdGroup[" + adType + "]: Load() cancel by isGroupLoading");//load too point
            if (listener != null) {
                listener.OnAdFail("p000", "cancel by isGroupLoading");
            }
            return;
        }

        //check lead too point
        long loadTimeLimit = 10000;

        long dt = System.currentTimeMillis() - lastLoadTime;

        LogUtil.log("AdGroup[" + adType + "]: Load() timeDt:" + dt);

        if (dt < loadTimeLimit) {
            LogUtil.log("AdGroup[" + adType + "]: Load() cancel by loadTimeLimit:" + dt);//load too point
            if (listener != null) {
                listener.OnAdFail("p000", "cancel by loadTimeLimit" + dt);
            }
            return;
        }

        //start group load
        OnAdGroupLoadStart("Load Group Start: after " + dt);

        //===Update lastLoadTime
        groupLoading = true;
        lastLoadTime = System.currentTimeMillis();

        //reset nextAdIndex
        nextGroupIndex = curGroupIndex == 999 ? 1 : curGroupIndex;
        int nextCall;
        timedOutKeys.clear();
        // When the lock group is in the list and sits before the start index, it is tried first.
        // Its failure or success then clears isLocked.
        if (lockGroupIndex >= 0 && lockGroupIndex < nextGroupIndex) {//lock
            isLocked = true;
            LogUtil.log("AdGroup[" + adType + "]: Load() Lock called with: key = [" + getLockKey() + "] group = [" + lockGroupIndex + "]");

            nextCall = lockGroupIndex;
        } else {//next
            isLocked = false;
            LogUtil.log("AdGroup[" + adType + "]: Load() Next called with: key = [" + loadSavedKey() + "] group = [" + nextGroupIndex + "]");

            nextCall = nextGroupIndex;
        }
        tryLoadNext(nextCall, key);

    }

    @Override
    public void OnAdClick(String key, String info) {
        LogUtil.log("AdGroup[" + adType + "]: OnAdClick() called with: key = [" + key + "]");
        // A click pulls the start index down toward the load key group, the same way InitAdGroup
        // does.
        resetLoadGroup();//update load point

        if (listener != null) {
            listener.OnAdClick(key, info);
        }
    }

    @Override
    public void OnAdClose(String key, String info, boolean rewarded) {
        LogUtil.log("AdGroup[" + adType + "]: OnAdClose() called with: key = [" + key + "] isRewarded = [" + rewarded + "]");

        if (listener != null) {
            listener.OnAdClose(key, info, rewarded);
        }
    }

    @Override
    public void OnAdFail(String key, String error) {

        // Gives -1 for a key that is not a group name.
        int curAdIndex = groupKeys.indexOf(key);
        LogUtil.log("AdGroup[" + adType + "]: OnAdFail() called with: key = [" + key + "] group = [" + curAdIndex + "] error = [" + error + "]");

        // Failures from keys marked as timed out are neither forwarded nor used to advance.
        if (timedOutKeys.contains(key)) {
            LogUtil.log("AdGroup[" + adType + "]: OnAdFail() called with: key = [" + key + "] group = [" + curAdIndex + "] error = [ call after timeout]");
            return;
        }

        //reset load call
        if (listener != null) {
            listener.OnAdFail(key, error);
        }


        // When the lock group fails, nextGroupIndex is left alone, so the retry goes to the normal
        // start. Example: lock 0 and start 3; a failure at 0 unlocks and tries 3, and a failure at
        // 3 tries 4.
        if (!isLocked) {
            nextGroupIndex++;
        } else if (curAdIndex == lockGroupIndex) {
            isLocked = false;//lock fail, unlock
        }

        tryLoadNext(nextGroupIndex, this.loadKey);//load next

    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        int curAdIndex = groupKeys.indexOf(key);
        LogUtil.log("AdGroup[" + adType + "]: OnAdGroupLoadStart() called with: key = [" + key + "] curAdIndex = [" + curAdIndex + "]");


        if (listener != null) {
            listener.OnAdGroupLoadStart(key);
        }
    }

    @Override
    public void OnAdImpression(String key, String info) {

        LogUtil.log("AdGroup[" + adType + "]: OnAdImpression() called with: key = [" + key + "]");
        if (listener != null) {
            listener.OnAdImpression(key, info);
        }
    }

    @Override
    public void OnAdLoad(String key) {
        int curAdIndex = groupKeys.indexOf(key);

        LogUtil.log("AdGroup[" + adType + "]: OnAdLoad() called with: key = [" + key + "] curAdIndex = [" + curAdIndex + "]");

        if (timedOutKeys.contains(key)) {
            LogUtil.log("AdGroup[" + adType + "]: OnAdLoad() called with: key = [" + key + "] Success but Timeout");
            return;
        }

        if (listener != null) {
            listener.OnAdLoad(key);
        }

        int beforeAdIndex = this.curGroupIndex;

        // A lock group success sets the start index to the lock group; since nextGroupIndex then
        // equals curGroupIndex, the step-up check below can raise it further.
        if (curAdIndex == lockGroupIndex && isLocked) {
            this.nextGroupIndex = lockGroupIndex;//锁定跳转
            setCurrentGroup(lockGroupIndex);
            isLocked = false;
        } else {
            // Keeps the lowest index reached. A key not in the list gives -1 here, and the start
            // index is then clamped to 0 below.
            this.nextGroupIndex = Math.min(curAdIndex, this.nextGroupIndex);
        }


        if (curGroupIndex == 999) {//whole group failed last time
            // Example: after a whole-list failure, Load starts at 1; a success at 1 gives
            // min(1,1)=1 and a start index of 0.
            setCurrentGroup(nextGroupIndex - 1);
        } else {
            // Example: start index 2, and the first try at 2 succeeds, so next equals cur and the
            // start moves up to 1 with the default step.
            if (nextGroupIndex == curGroupIndex && nextGroupIndex > 0) {//up
                setCurrentGroup(curGroupIndex - getGroupStepUps());
            } else if (nextGroupIndex > curGroupIndex + 1 && nextGroupIndex < groupKeys.size() - 1) {//down
                setCurrentGroup(curGroupIndex + getGroupStepDowns());
            }

            // Clamping keeps the start index within 0 to size - 1 whatever the remote step sizes
            // are.
            if (curGroupIndex < 0) {
                setCurrentGroup(0);
            }

            if (curGroupIndex >= groupKeys.size()) {
                setCurrentGroup(groupKeys.size() - 1);
            }
        }

        if (curGroupIndex != beforeAdIndex) {
            LogUtil.log("AdGroup[" + adType + "]: UpdateGroup: [" + beforeAdIndex + "] => [" + curGroupIndex + "]");
        }

        groupLoading = false;
        // After any successful load, later calls to AdGroup.load pass false for hasSubGroups.
        hasSubGroups = false;
    }

    @Override
    public void OnReward(String key, String rewardInfo) {
        if (listener != null) {
            listener.OnReward(key, rewardInfo);
        }
    }

    @Override
    public void SetListener(IAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void Show(Activity activity) {
        LogUtil.log("AdGroup[" + adType + "]: Show() called");

        //show one by one
        for (AdGroup group : groups) {
            // Shows only the first loaded group in list order.
            if (group.isLoaded()) {
                group.show(activity);
                break;
            }
        }
    }

    @Override
    public boolean isLoaded() {
        for (AdGroup group : groups) {
            if (group.isLoaded()) return true;
        }
        return false;
    }
    //endregion

}
