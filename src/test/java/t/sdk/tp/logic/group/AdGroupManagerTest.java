/*
 * Tests AdGroupManager's group waterfall and AdGroup's unit bookkeeping, calling OnAdLoad and
 * OnAdFail by hand for groups and units. Each manager follows a fresh SdkSettings.init whose
 * RewardAdKeyForLock and RewardAdKeyForLoad name the lock and load groups, with one step up and
 * one step down. Outcomes are read from three places: the order of OnAdGroupLoadStart events, the
 * other recorded events, and the group name saved under REWARD_KEY_AD_GROUP. The next manager for
 * the type starts from that saved group.
 */
package t.sdk.tp.logic.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import app.sdk.ads.logic.model.AdGroupInfo;
import app.sdk.ads.logic.model.AdUnit;
import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.tool.PrefsUtils;
import sdk.remote.config.abtest.SdkSettings;
import t.sdk.api.AdEvents;

/**
 * The group waterfall. The main looper is left still, so no unit fills by itself: each test says
 * which group loads or fails, as AdGroup reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGroupManagerTest {
    private static final AtomicInteger run = new AtomicInteger();
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdEvents events = new AdEvents();
    private String n;

    @Before
    public void unitIdsOfThisTest() {
        // The w<run>_ prefix keeps unit ids apart between tests, e.g. w2_0 for group g0 of the
        // second test.
        n = "w" + run.incrementAndGet() + "_";
    }

    private AdUnit unit(String id) {
        AdUnit unit = new AdUnit();
        unit.type = TpAdType.REWARD;
        unit.unitId = id;
        return unit;
    }

    /** Groups g0..g(count-1) of one rewarded unit each, with the given lock and load groups. */
    private AdGroupManager manager(int count, int lock, int load) {
        // Replaces the settings on every call; adGroupKeys is left empty and the groups come from
        // the list built below.
        SdkSettings.getInstance().init(context, v -> { }, "{\"AppID\":\"a\",\"AppKey\":\"k\",\"RemoteInfos\":{\"r\":{"
                + "\"GroupStepUps\":1,\"GroupStepDowns\":1,\"RewardAdKeyForLock\":\"g" + lock + "\","
                + "\"RewardAdKeyForLoad\":\"g" + load + "\",\"adGroupKeys\":{}}}}");
        ArrayList<AdGroupInfo> groups = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AdGroupInfo group = new AdGroupInfo();
            group.name = "g" + i;
            group.units = new ArrayList<>(Arrays.asList(unit(n + i)));
            groups.add(group);
        }
        AdGroupManager mgr = new AdGroupManager(context, TpAdType.REWARD, groups);
        mgr.InitAdGroup();
        mgr.SetListener(events);
        return mgr;
    }

    /**
     * Keeps only the group names, in start order, dropping the OnAdGroupLoadStart: prefix.
     */
    private List<String> started() {
        return events.events.stream().filter(e -> e.startsWith("OnAdGroupLoadStart:g"))
                .map(e -> e.substring("OnAdGroupLoadStart:".length())).collect(Collectors.toList());
    }

    private String savedGroup() {
        // Empty when no group was saved.
        return PrefsUtils.getString(context, "REWARD_KEY_AD_GROUP", "");
    }

    @Test
    public void lockGroupFirstThenEachGroupInTurnUntilAllFail() {
        // Lock group g0 starts first, then g1 and g2, each after the previous one fails. Once all
        // three fail, a fail for the whole REWARD type is reported and g1 is the saved group.
        AdGroupManager mgr = manager(3, 0, 1);
        mgr.Load("{}");
        mgr.OnAdFail("g0", "no fill");
        mgr.OnAdFail("g1", "no fill");
        mgr.OnAdFail("g2", "no fill");
        assertEquals(Arrays.asList("g0", "g1", "g2"), started());
        assertTrue(events.has("OnAdFail:REWARD:Load whole group failed!!"));
        assertEquals("g1", savedGroup());
    }

    @Test
    public void lockAndLoadKeysOutsideTheListLeaveTheStartGroup() {
        // With both keys outside g0..g2, only g1 is started.
        manager(3, 9, 9).Load("{}");
        assertEquals(Arrays.asList("g1"), started());
    }

    @Test
    public void loadingAtTheStartGroupStepsUpAndIsKept() {
        // Load group g2 fills where it starts, so the saved group steps up one to g1, and a new
        // manager then starts at g1.
        AdGroupManager first = manager(5, 4, 2);
        first.Load("{}");
        first.OnAdLoad("g2");
        assertEquals(Arrays.asList("g2"), started());
        assertEquals("g1", savedGroup());

        events.events.clear();
        manager(5, 4, 2).Load("{}");
        assertEquals(Arrays.asList("g1"), started());
    }

    @Test
    public void loadingFarBelowTheStartStepsDown() {
        // Starting at g1, g1 and g2 fail and g3 fills, two below the start, so the saved group
        // steps down one from g1 to g2.
        AdGroupManager mgr = manager(5, 4, 1);
        mgr.Load("{}");
        mgr.OnAdFail("g1", "no fill");
        mgr.OnAdFail("g2", "no fill");
        mgr.OnAdLoad("g3");
        assertEquals(Arrays.asList("g1", "g2", "g3"), started());
        assertTrue(events.has("OnAdLoad:g3"));
        assertEquals("g2", savedGroup());
    }

    @Test
    public void aLoadIsRefusedWhileOneRunsAndWithinTenSeconds() {
        // A Load while g0 runs is refused as isGroupLoading, and one right after g0 fills is
        // refused as loadTimeLimit; neither starts a group.
        AdGroupManager mgr = manager(2, 0, 1);
        mgr.Load("{}");
        mgr.Load("{}");
        assertTrue(events.has("OnAdFail:p000:cancel by isGroupLoading"));
        mgr.OnAdLoad("g0");
        mgr.Load("{}");
        assertTrue(events.has("OnAdFail:p000:cancel by loadTimeLimit"));
        assertEquals(Arrays.asList("g0"), started());
    }

    @Test
    public void aGroupFailsOnceWhenAllItsUnitsFailAndLoadsOnce() {
        AdGroupInfo info = new AdGroupInfo();
        info.name = "both";
        info.units = new ArrayList<>(Arrays.asList(unit(n + "a"), unit(n + "b")));
        AdGroup group = new AdGroup(TpAdType.REWARD, info, events);
        group.load("{}", false);
        // One unit's fail reports nothing while the other is still loading; a repeated fail and
        // one for an unknown unit add no second group fail.
        group.OnAdFail(n + "a", "no fill");
        assertFalse(events.has("OnAdFail:"));
        group.OnAdFail(n + "b", "no fill");
        group.OnAdFail(n + "b", "no fill");
        group.OnAdFail("other", "no fill");
        assertEquals(1, events.events.stream().filter(e -> e.startsWith("OnAdFail:both")).count());

        // After a reload, two filled units still give a single group load.
        group.load("{}", false);
        group.OnAdLoad(n + "a");
        group.OnAdLoad(n + "b");
        assertEquals(1, events.events.stream().filter(e -> e.equals("OnAdLoad:both")).count());
    }

    @Test
    public void aUnitOfAnUnhandledTypeIsSkipped() {
        AdGroupInfo info = new AdGroupInfo();
        info.name = "mixed";
        AdUnit card = unit(n + "c");
        card.type = TpAdType.INT_CARD;
        info.units = new ArrayList<>(Arrays.asList(card, unit(n + "r")));
        AdGroup group = new AdGroup(TpAdType.REWARD, info, events);
        // The INT_CARD unit in a REWARD group is skipped, and the rewarded unit alone fills the
        // group.
        group.load("{}", false);
        group.OnAdLoad(n + "r");
        assertTrue(events.has("OnAdLoad:mixed"));
    }
}
