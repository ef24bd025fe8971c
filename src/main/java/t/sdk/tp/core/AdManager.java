/*
 * A process-wide singleton that turns the remote config into one group manager per ad type and
 * forwards every later ad call to the manager for that type. init reads each RemoteInfos entry,
 * converts its key with AdTypeConverter, builds the group list with buildGroups, records it in
 * configs and creates and starts an AdGroupManager. close, load, isLoaded and show do nothing, or
 * return false, until init has finished its loop.
 */
package t.sdk.tp.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.remote.config.abtest.SdkSettings;
import t.sdk.api.RemoteInfo;
import app.sdk.ad.AdInitializer;
import app.sdk.ad.IAdListener;
import t.sdk.tp.logic.group.AdGroupManager;
import t.sdk.tp.logic.group.IGroupMgr;
import app.sdk.ads.logic.model.AdConfig;
import app.sdk.ads.logic.model.AdGroupInfo;
import app.sdk.ads.logic.model.AdTypeConverter;
import app.sdk.ads.logic.model.AdUnit;
import app.sdk.ads.logic.model.TpAdType;

public class AdManager {
    private static final AdManager instance = new AdManager();
    private boolean initialized;
    private Context context;
    private AdConfig configs;

    /**
     * Keyed by converted ad type, so two RemoteInfos keys that convert to the same type leave only
     * the later manager in the map.
     */
    private HashMap<TpAdType, IGroupMgr> groupMgrs = new HashMap<>();

    /**
     * Each unit key must be "typeCode:unitId", e.g. "X:123" gives type fromCode("X") and unitId
     * "123". A key with no colon, a trailing colon ("X:" splits to one part) or extra colons
     * ("a:b:c" splits to three) is silently skipped.
     */
    private static ArrayList<AdGroupInfo> buildGroups(Map<String, List<String>> adGroupKeys,
                                                      Map<String, List<String>> initKeys) {
        ArrayList<AdGroupInfo> groups = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : adGroupKeys.entrySet()) {
            AdGroupInfo group = new AdGroupInfo();
            group.name = entry.getKey();
            group.units = new ArrayList<>();

            for (String unitKey : entry.getValue()) {
                String[] parts = unitKey.split(":");
                if (parts.length == 2) {
                    AdUnit unit = new AdUnit();
                    unit.unitId = parts[1];
                    unit.type = AdTypeConverter.fromCode(parts[0]);

                    group.units.add(unit);
                }
            }
            groups.add(group);
        }

        // initKeys entries become a group's backupUnits only when a group with the same name
        // exists; other names are ignored, and with null initKeys backupUnits is not assigned
        // here.
        if (initKeys != null) {
            for (Map.Entry<String, List<String>> entry : initKeys.entrySet()) {
                AdGroupInfo group = null;
                for (AdGroupInfo candidate : groups) {
                    if (candidate.name.equals(entry.getKey())) {
                        group = candidate;
                        break;
                    }
                }

                if (group != null) {
                    // A fresh list per matching entry, so a repeated name would replace rather
                    // than append backups.
                    group.backupUnits = new ArrayList<>();
                    for (String unitKey : entry.getValue()) {
                        String[] parts = unitKey.split(":");
                        if (parts.length == 2) {
                            AdUnit unit = new AdUnit();
                            unit.unitId = parts[1];
                            unit.type = AdTypeConverter.fromCode(parts[0]);

                            group.backupUnits.add(unit);
                        }
                    }
                }
            }
        }
        return groups;
    }

    public static AdManager getInstance() {
        return instance;
    }


    public void close(Activity activity, TpAdType type) {
        if (!initialized) return;
        IGroupMgr mgr = groupMgrs.get(type);
        if (mgr != null) {
            mgr.Close(activity);
        }
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * before any manager is created.
     */
    public void init(Context context) {
        this.context = context;

        AdInitializer.init(SdkSettings.getRemoteConfig().AppID, SdkSettings.getRemoteConfig().AppKey, (Activity) context);

        this.configs = new AdConfig();
        configs.groupsByType = new HashMap<>();

        for (Map.Entry<String, RemoteInfo> entry : SdkSettings.getRemoteConfig().RemoteInfos.entrySet()) {
            TpAdType type = AdTypeConverter.fromCode(entry.getKey());
            ArrayList<AdGroupInfo> groups = buildGroups(entry.getValue().adGroupKeys, entry.getValue().initKeys);

            configs.groupsByType.put(type, groups);

            AdGroupManager mgr = new AdGroupManager(context, type, groups);
            mgr.InitAdGroup();
            groupMgrs.put(type, mgr);
        }

        // Set only after every manager is built, so an exception in the loop leaves the manager
        // calls as no-ops.
        this.initialized = true;
    }

    public void load(TpAdType type, String groupName) {
        if (!initialized) return;
        IGroupMgr mgr = groupMgrs.get(type);
        if (mgr != null) {
            mgr.Load(groupName);
        }
    }

    /**
     * Unlike the other calls this does not check initialized, but before init the map is empty and
     * the call has no effect.
     */
    public void setListener(TpAdType type, IAdListener listener) {
        IGroupMgr mgr = groupMgrs.get(type);
        if (mgr != null) {
            mgr.SetListener(listener);
        }
    }

    public boolean isLoaded(TpAdType type) {
        if (!initialized) return false;
        IGroupMgr mgr = groupMgrs.get(type);
        if (mgr != null) {
            return mgr.isLoaded();
        }
        return false;
    }

    public void show(Activity activity, TpAdType type) {
        if (!initialized) return;
        IGroupMgr mgr = groupMgrs.get(type);
        if (mgr != null) {
            mgr.Show(activity);
        }
    }
}
