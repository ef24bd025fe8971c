/*
 * Drives TpApi end to end for interstitial, rewarded, splash and banner ads, unit-id parsing, the
 * keyboard listener, the log switch and the user type. Before each test Init runs on the bundled
 * abconfig.json with its _high and _low names made unique by a run counter. Loads and shows
 * complete only as the tests advance the paused main looper through idle. Assertions read the
 * strings AdEvents recorded, such as OnAdLoad:i_high3 for the test that drew 3.
 */
package t.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.sdk.ad.BannerManager;
import app.sdk.ad.InterstitialManager;
import app.sdk.ad.SplashActivity;
import app.sdk.ad.SplashManager;
import app.sdk.ads.tool.PrefsUtils;
import app.sdk.ads.tool.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class TpApiTest {
    /**
     * Static so the count runs across all tests in the JVM, giving each test its own n.
     */
    private static final AtomicInteger run = new AtomicInteger();
    private Activity game;
    private AdEvents events;
    private String n;

    /** Inits from the bundled config with unit ids of this test's own, as the singletons outlive a test. */
    @Before
    public void initFromGivenConfig() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        n = String.valueOf(run.incrementAndGet());
        String config = ViewUtil.readAssetString(game, "abconfig.json").replace("_high", "_high" + n).replace("_low", "_low" + n);
        // An array because the lambda needs an effectively final holder; the assert right after
        // relies on Init with a config string calling back before it returns.
        boolean[] inited = new boolean[1];
        TpApi.Init(game, result -> inited[0] = result, config);
        assertTrue(inited[0]);
        events = new AdEvents();
    }

    /**
     * Runs main-looper tasks that fall due within ms of simulated time; later ones stay queued.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void load(String type, String key) {
        // The listener goes in before Load so the load's own callbacks are recorded.
        TpApi.SetAdListener(type, events);
        TpApi.Load(type, key);
        idle(500);
    }

    @Test
    public void interstitialLoadsFromTheLockGroupAndShows() {
        load("INT_NORMAL", "level_end");
        assertTrue(events.events.toString(), events.has("OnAdLoad:i_high" + n));
        assertTrue(TpApi.IsAvaiable("INT_NORMAL"));

        TpApi.Show(game, "INT_NORMAL");
        idle(500);
        assertTrue(events.has("OnAdImpression:i_high" + n));
        assertTrue(events.has("OnAdClose:i_high" + n));
        // A shown interstitial is used up, so the type is unavailable until loaded again.
        assertFalse(TpApi.IsAvaiable("INT_NORMAL"));
    }

    @Test
    public void rewardedVideoRewardsAndClosesRewarded() {
        load("REWARD", "{\"userId\":\"u1\",\"customData\":\"gold\"}");
        assertTrue(TpApi.IsAvaiable("REWARD"));

        TpApi.Show(game, "REWARD");
        idle(500);
        assertTrue(events.events.toString(), events.has("OnAdImpression:r_high" + n));
        assertTrue(events.has("OnReward:r_high" + n));
        assertTrue(events.has("OnAdClose:r_high" + n + ":true"));
    }

    @Test
    public void splashOpensItsScreenShowsTheAdAndFinishes() {
        load("SPLASH", "{}");
        assertTrue(TpApi.IsAvaiable("SPLASH"));

        TpApi.Show(game, "SPLASH");
        // Show starts SplashActivity by intent; Robolectric only records it, so the test builds
        // the activity from that intent itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(100);
        FrameLayout container = splash.findViewById(R.id.splash_ad_container);
        assertEquals(1, container.getChildCount());
        assertTrue(events.has("OnAdImpression:s_high" + n));

        // Two more seconds of looper time let the shown splash ad close and the screen finish.
        idle(2000);
        assertTrue(splash.isFinishing());
        assertTrue(events.has("OnAdClose:s_high" + n));

        // The dismissed ad was destroyed: the unit loads again with a new one.
        String unit = "splash_high" + n + "_init";
        SplashManager.getInstance().load(unit, null, "{}");
        idle(500);
        assertTrue(SplashManager.getInstance().isReady(unit));
    }

    @Test
    public void aSplashLoadFailureReachesTheGroup() {
        TpApi.SetAdListener("SPLASH", events);
        TpApi.Load("SPLASH", "{}");
        SplashManager.SplashEntry entry = SplashManager.getInstance().getEntry("splash_high" + n + "_init");
        // Takes the network listener from the entry by reflection and reports no fill on it
        // directly, without idling, so this error is the only outcome; its message busy must reach
        // the group's OnAdFail.
        ATSplashAdListener network = ReflectionHelpers.getField(entry, "splashListener");
        network.onNoAdError(new AdError("1003", "busy"));
        assertTrue(events.events.toString(), events.has("OnAdFail:s_high" + n + ":busy"));
    }

    @Test
    public void bannerShowsAtTheBottomAndCloses() {
        load("BANNER", "{}");
        assertTrue(TpApi.IsAvaiable("BANNER"));

        TpApi.Show(game, "BANNER");
        idle(100);
        View banner = BannerManager.getInstance().getBanner("banner_high" + n + "_init").bannerView;
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Gravity.BOTTOM, ((LinearLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(events.has("OnAdImpression:b_high" + n));

        TpApi.Close(game, "BANNER");
        idle(100);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(events.has("OnAdClose:b_high" + n + ":false"));
        // Close hides the banner and takes its wrapper out of the layout: the banner keeps its
        // parent, but that parent has none.
        assertNotNull(banner.getParent());
        assertNull(((View) banner.getParent()).getParent());
    }

    @Test
    public void splashTimesOutAndClosesWhenTheAdNeverShows() throws Exception {
        TpApi.SetAdListener("SPLASH", events);
        TpApi.Load("SPLASH", "{}");
        // The screen opens while the ad is still on its way, and the main looper is left still:
        // only the 5 s timer can end it.
        Intent intent = new Intent(game, SplashActivity.class).putExtra("SplashAdUnitId", "splash_high" + n + "_init");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Waits in real time, as the looper is never idled, with 3 s of slack beyond the 5 s
        // timer.
        long end = System.currentTimeMillis() + 8000;
        while (!events.has("OnAdClose:") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(events.events.toString(), events.has("OnAdClose:s_high" + n + ":true"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unitEntriesOutsideTheCodeColonIdFormAreDropped() {
        String g = "g" + n;
        // Re-inits with one interstitial group whose unit list mixes a code:id entry, one with a
        // second colon and one with no colon; only ok<n> becomes an interstitial entry, and the
        // group still loads.
        TpApi.Init(game, null, "{\"AppID\":\"a\",\"AppKey\":\"k\",\"RemoteInfos\":{\"i\":{\"GroupStepUps\":1,"
                + "\"GroupStepDowns\":1,\"RewardAdKeyForLock\":\"" + g + "\",\"RewardAdKeyForLoad\":\"" + g + "\","
                + "\"adGroupKeys\":{\"" + g + "\":[\"i:ok" + n + "\",\"i:bad:" + n + "\",\"plain" + n + "\"]}}}}");
        load("INT_NORMAL", "{}");
        assertTrue(events.has("OnAdLoad:" + g));
        assertNotNull(InterstitialManager.getInstance().getEntry("ok" + n));
        assertEquals(null, InterstitialManager.getInstance().getEntry("bad:" + n));
        assertEquals(null, InterstitialManager.getInstance().getEntry("plain" + n));
    }

    @Test
    @Config(shadows = KeyboardShadow.class)
    public void keyboardListenerHearsTheKeyboardOfTheActivityInFront() throws Exception {
        LinkedBlockingQueue<Boolean> calls = new LinkedBlockingQueue<>();
        // The listener is set before the activity is built, so it follows the activity that comes
        // to the front after it; each flip of the shadow's flag then arrives as one call, true
        // then false.
        TpApi.SetKeyBoardListener(calls::add);
        Robolectric.buildActivity(Activity.class).setup();
        KeyboardShadow.shown = true;
        assertEquals(Boolean.TRUE, calls.poll(5, TimeUnit.SECONDS));
        KeyboardShadow.shown = false;
        assertEquals(Boolean.FALSE, calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void logSwitchAndUserType() {
        TpApi.SetLogEnable(true);
        // Each Load logs type:key only while logging is on, so log_on appears and log_off does
        // not.
        TpApi.Load("INT_NORMAL", "log_on");
        TpApi.SetLogEnable(false);
        TpApi.Load("INT_NORMAL", "log_off");
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("INT_NORMAL:log_on"));
        assertFalse(log.contains("INT_NORMAL:log_off"));

        // GetUserType returns what is stored under KEY_USER_TYPE in the preferences.
        PrefsUtils.putString(game, "KEY_USER_TYPE", "vip");
        assertEquals("vip", TpApi.GetUserType());
    }

    /** The device's soft keyboard: while shown, the window's visible frame loses its lower half. */
    @Implements(Display.class)
    public static class KeyboardShadow extends ShadowDisplay {
        /**
         * Volatile because the display may be measured off the test thread while the test flips
         * the flag.
         */
        static volatile boolean shown;

        @Implementation
        protected void getRectSize(Rect outRect) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // While shown the visible height is halved, e.g. 800 px becomes 400, which reads as a
            // keyboard taking the lower part.
            outRect.set(0, 0, metrics.widthPixels, shown ? metrics.heightPixels / 2 : metrics.heightPixels);
        }
    }
}
