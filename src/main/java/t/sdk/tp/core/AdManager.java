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

/**
 * Singleton holding one group manager per ad type. Every public call except setListener does
 * nothing until init has finished.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private boolean initialized;
    private Context context;
    private AdConfig configs;

    private HashMap<TpAdType, IGroupMgr> groupMgrs = new HashMap<>();

    /**
     * Builds groups from "<code>:<unitId>" entries. An entry that does not split into exactly two
     * parts is dropped, so a unit id cannot contain ':'. adGroupKeys must be non-null; initKeys
     * may be null.
     */
    private static ArrayList<AdGroupInfo> buildGroups(Map<String, java.util.List<String>> adGroupKeys,
                                                      Map<String, java.util.List<String>> initKeys) {
        ArrayList<AdGroupInfo> groups = new ArrayList<>();

        for (Map.Entry<String, List<String>> x : adGroupKeys.entrySet()) {
            AdGroupInfo group = new AdGroupInfo();
            group.name = x.getKey();
            group.units = new ArrayList<>();

            for (String y : x.getValue()) {
                String[] parts = y.split(":");
                if (parts.length == 2) {
                    TpAdType type = AdTypeConverter.fromCode(parts[0]);
                    String unitId = parts[1];
                    AdUnit u1 = new AdUnit();
                    u1.unitId = unitId;
                    u1.type = type;

                    group.units.add(u1);
                }
            }
            groups.add(group);
        }

        // initKeys become the backup units of the group with the same name. Names absent from
        // adGroupKeys are ignored, and a group with no entry keeps backupUnits null.
        if (initKeys != null) {
            for (Map.Entry<String, List<String>> x : initKeys.entrySet()) {
                AdGroupInfo group = null;
                for (AdGroupInfo v : groups) {
                    if (v.name.equals(x.getKey())) {
                        group = v;
                        break;
                    }
                }

                if (group != null) {
                    group.backupUnits = new ArrayList<>();
                    for (String y : x.getValue()) {
                        String[] parts = y.split(":");
                        if (parts.length == 2) {
                            TpAdType type = AdTypeConverter.fromCode(parts[0]);
                            String unitId = parts[1];
                            AdUnit u1 = new AdUnit();
                            u1.unitId = unitId;
                            u1.type = type;

                            group.backupUnits.add(u1);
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
        IGroupMgr md = groupMgrs.get(type);
        if (md != null) {
            md.Close(activity);
        }
    }

    /**
     * context must be an Activity because it is cast for the initializer.
     */
    public void init(Context context1) {
        this.context = context1;

        AdInitializer.init(SdkSettings.getRemoteConfig().AppID, SdkSettings.getRemoteConfig().AppKey, (Activity) context);

        this.configs = new AdConfig();
        configs.groupsByType = new HashMap<TpAdType, ArrayList<AdGroupInfo>>();

        // If two remote codes convert to the same type, the later entry replaces the earlier group
        // list and manager.
        for (Map.Entry<String, RemoteInfo> a : SdkSettings.getRemoteConfig().RemoteInfos.entrySet()) {
            TpAdType type = AdTypeConverter.fromCode(a.getKey());
            ArrayList<AdGroupInfo> groups = buildGroups(a.getValue().adGroupKeys, a.getValue().initKeys);

            configs.groupsByType.put(type, groups);

            AdGroupManager mgr = new AdGroupManager(context, type, groups);
            mgr.InitAdGroup();
            groupMgrs.put(type, mgr);
        }

        // Set last so the other calls keep doing nothing until every manager exists.
        this.initialized = true;
    }

    public void load(TpAdType type, String groupName) {
        if (!initialized) return;
        IGroupMgr md = groupMgrs.get(type);
        if (md != null) {
            md.Load(groupName);
        }
    }

    /**
     * There is no initialized check. Before init the map is empty, so the listener is dropped and
     * must be set again after init.
     */
    public void setListener(TpAdType type, IAdListener listener) {
        IGroupMgr md = groupMgrs.get(type);
        if (md != null) {
            md.SetListener(listener);
        }
    }

    public boolean isLoaded(TpAdType type) {
        if (!initialized) return false;
        IGroupMgr md = groupMgrs.get(type);
        if (md != null) {
            return md.isLoaded();
        }
        return false;
    }

    public void show(Activity activity, TpAdType type) {
        if (!initialized) return;
        IGroupMgr md = groupMgrs.get(type);
        if (md != null) {
            md.Show(activity);
        }
    }
}
