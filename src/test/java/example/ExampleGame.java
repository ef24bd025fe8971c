/*
 * Walks through the SDK the way a game would, under Robolectric, printing callbacks and results
 * instead of asserting. It serves the bundled A/B config from a local server for TpApi.Init, then
 * loads and shows each ad type, opens the splash screen and checks the banner before and after
 * Close, then calls the share, security and device APIs, and finally opens the cross-promotion
 * list and prints its rows. The main looper is advanced by hand after each step, since posted
 * callbacks run only when it idles.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.DeviceIdentifier;
import app.sdk.ad.IAdListener;
import app.sdk.ads.tool.ViewUtil;
import com.ralbelix.rich.cross.sdk.CrossProxy;
import com.ralbelix.rich.cross.sdk.ICrossCallback;
import com.ralbelix.rich.cross.sdk.R;
import sdk.remote.config.abtest.SdkSettings;
import t.sdk.api.LocalServer;
import t.sdk.api.TpApi;
import t.securit.api.SecuritApi;
import tp.sdk.share.api.ShareAPI;

/**
 * The game's part, run by Robolectric as Android: mvn -q test -Dtest=ExampleGame
 * It prints each callback and result as it comes, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /** The game's own activity. */
    public static class GameActivity extends Activity {
    }

    /**
     * Plain stdout, so the output appears in the test run log.
     */
    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Advances the main looper's clock by ms, running each task that falls due by then.
     */
    private static void runLooper(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * An IAdListener that prints every callback with the ad type in front, e.g. "[BANNER] OnAdLoad
     * key".
     */
    private static IAdListener printer(String type) {
        return new IAdListener() {
            public void OnAdClick(String key, String info) {
                print("[" + type + "] OnAdClick " + key);
            }

            public void OnAdClose(String key, String info, boolean rewarded) {
                print("[" + type + "] OnAdClose " + key + " " + info + " " + rewarded);
            }

            public void OnAdImpression(String key, String info) {
                print("[" + type + "] OnAdImpression " + key + " " + info);
            }

            public void OnAdFail(String key, String errorMsg) {
                print("[" + type + "] OnAdFail " + key + " " + errorMsg);
            }

            public void OnAdLoad(String key) {
                print("[" + type + "] OnAdLoad " + key);
            }

            public void OnReward(String key, String info) {
                print("[" + type + "] OnReward " + key + " " + info);
            }

            public void OnAdGroupLoadStart(String key) {
                print("[" + type + "] OnAdGroupLoadStart " + key);
            }
        };
    }

    @Test
    public void run() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();

        // The game's config server, on this machine: it serves the bundled config.
        HttpServer server = LocalServer.serve(path -> ViewUtil.readAssetString(game, "abconfig.json"));
        // The three %s slots are left for the SDK to fill.
        SdkSettings.abConfigUrl = LocalServer.url(server) + "RemoteConfig/%s/%s/%s/abconfig.json";

        // Logging is switched on before Init, so Init's own logs print.
        TpApi.SetLogEnable(true);
        LinkedBlockingQueue<Boolean> inited = new LinkedBlockingQueue<>();
        TpApi.Init(game, inited::add);
        // Waits up to ten seconds; a timeout prints null.
        print("OnInited " + inited.poll(10, TimeUnit.SECONDS) + " from " + SdkSettings.abConfigUrl);
        // The server lives only for Init's fetch.
        server.stop(0);
        TpApi.SetKeyBoardListener(shown -> print("keyboard shown: " + shown));
        // Listeners are set before any Load, so the load callbacks reach them.
        for (String type : new String[]{"INT_NORMAL", "REWARD", "SPLASH", "BANNER"}) {
            TpApi.SetAdListener(type, printer(type));
        }

        for (String type : new String[]{"INT_NORMAL", "REWARD", "SPLASH", "BANNER"}) {
            // REWARD takes a JSON with a user id and custom data; the other types take a plain
            // position string.
            TpApi.Load(type, type.equals("REWARD") ? "{\"userId\":\"player_1\",\"customData\":\"gold_100\"}" : "level_1");
            // Half a second of looper time lets posted load callbacks run before availability is
            // read.
            runLooper(500);
            print("[" + type + "] IsAvaiable " + TpApi.IsAvaiable(type));
            TpApi.Show(game, type);
            if (type.equals("SPLASH")) {
                // Android opens the screen that the SDK asked for.
                Intent intent = shadowOf(game).getNextStartedActivity();
                // Robolectric records the start without launching it, so the splash activity is
                // built from the intent's class name.
                Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                print("[SPLASH] opened " + splash.getLocalClassName());
                // Two seconds of looper time give the splash screen a chance to finish itself.
                runLooper(2000);
                print("[SPLASH] screen finished: " + splash.isFinishing());
            }
            runLooper(500);
            if (type.equals("BANNER")) {
                ViewGroup content = game.findViewById(android.R.id.content);
                // The banner is the first child of the last view added to the content frame.
                View banner = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
                print("[BANNER] visible at the bottom: " + (banner.getVisibility() == View.VISIBLE));
                // Close is expected to hide that same view, which is checked again after the
                // looper runs.
                TpApi.Close(game, "BANNER");
                runLooper(500);
                print("[BANNER] visible after Close: " + (banner.getVisibility() == View.VISIBLE));
            }
        }
        // Quoted, so an empty user type still shows.
        print("user type: \"" + TpApi.GetUserType() + "\"");

        // Configured from a JSON string holding a WeChat app id and an open id.
        ShareAPI.Init(game, result -> print("ShareAPI OnInited " + result), "{\"WX_APP_ID\":\"wx_demo_app\",\"OpenId\":\"player_1\"}");
        ShareAPI.WechatShareText(0, "I reached level 2!");
        print("text share handed to the WeChat SDK");

        LinkedBlockingQueue<String> security = new LinkedBlockingQueue<>();
        // Init and GetSessioin report into one queue, so each poll takes the answer to the call
        // just made.
        SecuritApi.Init(game, "demo_app_key", security::add);
        print("SecuritApi Init code " + security.poll(5, TimeUnit.SECONDS));
        SecuritApi.GetSessioin(security::add);
        print("SecuritApi session " + security.poll(5, TimeUnit.SECONDS));
        print("SecuritApi app list " + SecuritApi.GetAppList(game));
        print("SecuritApi root " + SecuritApi.HasRoot());

        // initOaid runs before the device info is read, so the JSON carries an oaid.
        DeviceIdentifier.initOaid(game);
        print("device info " + DeviceIdentifier.getDeviceInfoJson(game));

        CrossProxy.start(game, 0, new ICrossCallback() {
            public void onClickOpen(String name, String appcode) {
                print("cross open " + name);
            }

            public void onClickDownload(String name, String appcode) {
                print("cross download " + name);
            }

            public void onDownloadFinish(String name, String appcode) {
                print("cross download finished " + name);
            }
        });
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Built from the intent, as with the splash screen.
        ActivityController<? extends Activity> cross = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        ListView list = (ListView) ((ViewGroup) cross.get().findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter rows = list.getAdapter();
        // Prints each row's title, content and button text.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            print("cross row: " + ((TextView) row.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.content)).getText() + " | " + ((TextView) row.findViewById(R.id.btn)).getText());
        }
        // Back to the game, so that no SDK screen is left in front.
        cross.pause().stop().destroy();
        // Lets the work posted by the teardown run.
        runLooper(100);
    }
}
