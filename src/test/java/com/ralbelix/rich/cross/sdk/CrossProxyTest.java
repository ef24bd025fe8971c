/*
 * Drives the cross-promotion flow end to end under Robolectric: CrossProxy.start, the
 * CrossActivity list it opens, the row clicks and the download that follows. The callback appends
 * "kind:name" entries to a thread-safe list, so tests can poll it while downloads report from
 * elsewhere; open builds the activity from the intent the game was asked to start, and button and
 * click work on freshly built row views.
 */
package com.ralbelix.rich.cross.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.LongStream;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ralbelix.rich.cross.sdk.cross.CrossConfig;
import com.ralbelix.rich.cross.sdk.http.DownloadManagerHelper;
import t.sdk.api.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CrossProxyTest {
    /**
     * Copy-on-write, so the test thread can read while callbacks append.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final ICrossCallback callback = new ICrossCallback() {
        @Override
        public void onClickOpen(String name, String appcode) {
            calls.add("open:" + name);
        }

        @Override
        public void onClickDownload(String name, String appcode) {
            calls.add("download:" + name);
        }

        @Override
        public void onDownloadFinish(String name, String appcode) {
            calls.add("finish:" + name);
        }
    };

    private ListView open(int index) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CrossProxy.start(game, index, callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.ralbelix.rich.cross.sdk.CrossActivity", intent.getComponent().getClassName());
        CrossActivity cross = Robolectric.buildActivity(CrossActivity.class, intent).setup().get();
        // CrossActivity sets the ListView itself as its content, so it is the content frame's
        // first child.
        return (ListView) ((ViewGroup) cross.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String button(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Joins the row's title and button text, e.g. "Fetched Game/立即下载".
        return ((TextView) row.findViewById(R.id.title)).getText() + "/" + ((TextView) row.findViewById(R.id.btn)).getText();
    }

    private void click(ListView list, int position) {
        // Goes through the list's item click listener, which CrossActivity set to its adapter.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void theScreenListsTheFetchedApps() throws Exception {
        // Any path answers a one-item list.
        HttpServer server = LocalServer.serve(path -> "[{\"name\":\"Fetched Game\",\"pkgName\":\"com.fetched.game\",\"bannerText\":\"new\"}]");
        String prefix = ReflectionHelpers.getStaticField(CrossConfig.class, "urlPrefix");
        // urlPrefix is swapped to point the fetch at the local server, and restored in finally so
        // later tests see the original.
        ReflectionHelpers.setStaticField(CrossConfig.class, "urlPrefix", LocalServer.url(server));
        try {
            ListView list = open(0);
            long end = System.currentTimeMillis() + 5000;
            // Waits up to five seconds for the fetched list to replace the defaults, idling the
            // main looper each pass so posted UI work runs.
            while (list.getAdapter().getCount() != 1 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // com.fetched.game is not installed, so its button shows the same label as the
            // uninstalled default in the next test.
            assertEquals("Fetched Game/立即下载", button(list, 0));
        } finally {
            ReflectionHelpers.setStaticField(CrossConfig.class, "urlPrefix", prefix);
            server.stop(0);
        }
    }

    @Test
    public void aClickOpensAnInstalledAppAndDownloadsAnother() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.redgame.guesssong.an";
        // Installs the package with a MAIN/LAUNCHER activity, so the screen marks it installed and
        // a click can launch it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(installed.packageName, installed.packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        // Index 1 only sets the list's selection.
        ListView list = open(1);
        Activity cross = (Activity) list.getContext();

        // Three default rows, the second of which is the installed package.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("成语三国/立即下载", button(list, 0));
        assertEquals("天天猜歌/打开试试", button(list, 1));
        assertEquals("更多游戏/敬请期待", button(list, 2));
        // Clicking the installed app starts its launcher activity and records an open.
        click(list, 1);
        assertEquals(installed.packageName, shadowOf(cross).getNextStartedActivity().getComponent().getPackageName());

        // The third row's click records nothing, and the second click on row 0, with its download
        // under way, shows a toast instead of adding a second download entry.
        click(list, 2);
        click(list, 0);
        click(list, 0);
        assertEquals("[open:天天猜歌, download:成语三国]", calls.toString());
        assertEquals("下载中...", ShadowToast.getTextOfLatestToast());

        // The host's download manager finishes the download.
        DownloadManager dm = cross.getSystemService(DownloadManager.class);
        long end = System.currentTimeMillis() + 5000;
        // The request may appear later, so the test polls for it, then scans ids up to 1000
        // because the id is not exposed.
        while (shadowOf(dm).getRequestCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null && id < 1000) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        // The test writes the file and marks the request successful, as the host's manager would
        // on finishing.
        Files.write(apk.toPath(), new byte[]{1});
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // This shares the earlier deadline, so both waits together get five seconds.
        while (!calls.contains("finish:成语三国") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("[open:天天猜歌, download:成语三国, finish:成语三国]", calls.toString());
        Intent install = shadowOf(cross).getNextStartedActivity();
        // On finish, an install screen opens for the file through the file provider.
        assertEquals("t.sdk.api.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("chengyusanguo.apk"));
    }

    @Test
    public void aRemovedDownloadEndsAsAFailure() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadManager dm = game.getSystemService(DownloadManager.class);
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        // The helper runs on its own thread and reports success into the queue.
        new Thread(() -> DownloadManagerHelper.download(game, "http://127.0.0.1:1/a.apk", "a", "com.a", "a.apk", "A",
                (success, appCode, pkgName, name, path) -> results.add(success))).start();
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(dm).getRequestCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The id is not known, so every id below 1000 is removed.
        dm.remove(LongStream.range(0, 1000).toArray());
        // The removal must be reported as a failure within five seconds.
        assertEquals(Boolean.FALSE, results.poll(5, TimeUnit.SECONDS));
    }
}
