/*
 * Exercises DownloadUpdater, ApkInstaller and DeviceIdentifier under Robolectric. Each test gets a
 * local HTTP server and a fresh activity; downloads are queued on Robolectric's DownloadManager,
 * which moves no bytes, so tests copy the file and set the request's status themselves while the
 * HostDownloads shadow answers queries with a device-like cursor. Listener records the updater's
 * callbacks, and its latch lets a test wait for the end of a download.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.updater.DownloadUpdater;
import t.sdk.api.LocalServer;
import t.device.api.TPDownloadListener;

/** The updater, the installer and the device ids. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAndUpdaterTest.HostDownloads.class)
public class DeviceAndUpdaterTest {
    private HttpServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Every path answers the same body, which only needs to be a readable file, not an
        // installable APK.
        server = LocalServer.serve(path -> "PK-not-really-an-apk");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Zero delay frees the port at once.
        server.stop(0);
    }

    /**
     * Callbacks may arrive off the test thread, hence the volatile fields; id and progress start
     * at -1 so a test can tell whether onStart or onProcess ran, and path stays null until
     * isFinish.
     */
    static class Listener implements TPDownloadListener {
        final CountDownLatch finished = new CountDownLatch(1);
        volatile long id = -1;
        volatile float progress = -1;
        volatile boolean success;
        volatile String path;

        @Override
        public void onStart(long downloadId) {
            id = downloadId;
        }

        @Override
        public void onProcess(float progress) {
            this.progress = progress;
        }

        @Override
        public void isFinish(boolean success, String path) {
            this.success = success;
            this.path = path;
            finished.countDown();
        }
    }

    private Listener download(String apkName, String url) {
        Listener listener = new Listener();
        // Builds the DownloadInfo JSON by concatenation, so names and URLs passed here must
        // contain no quotes.
        DownloadUpdater.startDownload(activity, "{\"apkName\":\"" + apkName + "\",\"urlDownload\":\"" + url
                + "\",\"Title\":\"Update\",\"Description\":\"v2\"}", listener);
        return listener;
    }

    @Test
    public void updaterDownloadsIntoApksAndReportsThePath() throws Exception {
        Listener listener = download("game.apk", LocalServer.url(server) + "game.apk");
        // A non-negative id shows onStart ran before startDownload returned.
        assertTrue(listener.id >= 0);
        // The host's download manager does the download.
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(listener.id));
        File dest = new File(request.getDestination().getPath());
        // The request targets game.apk inside the installer's APK directory.
        assertEquals(new File(ApkInstaller.getApkDirectory(activity), "game.apk").getCanonicalPath(), dest.getCanonicalPath());
        // The test plays the download manager: it creates the directory and copies the server's
        // body to the destination.
        dest.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, dest.toPath());
        }
        // These fields feed the row that DownloadManager.query returns, with the bytes so far
        // equal to the total size.
        request.setTotalSize(dest.length());
        request.setBytesSoFar(dest.length());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Completion may be seen on another thread, so the test waits up to five seconds instead
        // of asserting at once.
        assertTrue(listener.finished.await(5, TimeUnit.SECONDS));
        assertTrue(listener.success);
        assertEquals(dest.getCanonicalPath(), new File(listener.path).getCanonicalPath());
        assertTrue(listener.progress >= 0);
        assertTrue(DownloadUpdater.isDownloadComplete(activity, listener.id));
        // An id with no request is not reported complete.
        assertFalse(DownloadUpdater.isDownloadComplete(activity, listener.id + 100));
        // Running the main looper's posted work lets any dialog the updater opened be dismissed
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updaterRefusesANameOutsideApksAndAnUnreachableUrl() throws Exception {
        Listener climbing = download("../x.apk", LocalServer.url(server) + "x.apk");
        // The latch is already at zero: a name climbing out of the APK directory is refused before
        // startDownload returns.
        assertEquals(0, climbing.finished.getCount());
        assertFalse(climbing.success);

        // Loopback port 1 is expected to refuse the connection.
        Listener unreachable = download("x.apk", "http://127.0.0.1:1/x.apk");
        assertFalse(unreachable.success);
        // Without any wait, path is already "": the unreachable URL ends the download before
        // startDownload returns.
        assertEquals("", unreachable.path);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest toast names the failing URL.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("http://127.0.0.1:1/x.apk"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updaterEndsOnAFailedOrRemovedDownload() throws Exception {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        Listener failed = download("a.apk", LocalServer.url(server) + "a.apk");
        // One request fails outright; the other is removed, which leaves no row for its id in the
        // query cursor.
        shadowOf(shadowOf(dm).getRequest(failed.id)).setStatus(DownloadManager.STATUS_FAILED);
        Listener removed = download("b.apk", LocalServer.url(server) + "b.apk");
        dm.remove(removed.id);
        for (Listener listener : new Listener[]{failed, removed}) {
            // Both must end with isFinish(false, "") within five seconds.
            assertTrue(listener.finished.await(5, TimeUnit.SECONDS));
            assertFalse(listener.success);
            assertEquals("", listener.path);
        }
    }

    @Test
    public void installerOpensTheInstallScreenAndLaunchesApps() throws Exception {
        File apk = new File(ApkInstaller.getApkDirectory(activity), "game.apk");
        // There is no file yet, so nothing is installed.
        assertFalse(ApkInstaller.installApkIfExists(activity, apk.getPath()));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        // A one-byte file is enough for the install screen to open.
        assertTrue(ApkInstaller.installApkIfExists(activity, apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The APK is offered through a content URI from the file provider, not through a file
        // path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("t.sdk.api.fileprovider", install.getData().getAuthority());

        assertFalse(ApkInstaller.isAppInstalled(activity, "com.other.game"));
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // Registering a MAIN/LAUNCHER activity is what lets isAppInstalled and launchApp find the
        // package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertTrue(ApkInstaller.isAppInstalled(activity, "com.other.game"));
        assertTrue(ApkInstaller.launchApp(activity, "com.other.game"));
        assertEquals("com.other.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void deviceIdHashAndInfo() throws Exception {
        // hashString of "abc" with false gives this lowercase 32-hex-digit digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceIdentifier.hashString("abc", false));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        String mac = DeviceIdentifier.getMacAddress(activity).replace(":", "");
        // With READ_PHONE_STATE granted, the id hash covers the telephony device id followed by
        // the MAC address without its colons.
        assertEquals(DeviceIdentifier.hashString("356938035643809" + mac, false), DeviceIdentifier.getDeviceIdHash(activity));

        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is denied, the hash is not taken over the string "null" plus the
        // MAC.
        assertNotEquals(DeviceIdentifier.hashString("null" + mac, false), DeviceIdentifier.getDeviceIdHash(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceIdentifier.initOaid(activity);
        JSONObject info = new JSONObject(DeviceIdentifier.getDeviceInfoJson(activity));
        // While the permission stays denied, deviceId matches ANDROID_ID just as anid does.
        assertEquals("a1b2c3", info.getString("anid"));
        assertEquals("a1b2c3", info.getString("deviceId"));
        assertNotNull(info.getString("brand"));
        // After initOaid the oaid is 36 characters long.
        assertEquals(36, info.getString("oaid").length());
    }

    /** The host's download manager, with the cursor a device gives (Robolectric's lacks isAfterLast). */
    @Implements(DownloadManager.class)
    public static class HostDownloads extends ShadowDownloadManager {
        /**
         * Copies the status, the byte counts and the local URI of every matching row into a
         * MatrixCursor, in the same order, and closes Robolectric's cursor.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_LOCAL_URI};
            MatrixCursor rows = new MatrixCursor(columns);
            try (Cursor found = super.query(query)) {
                while (found.moveToNext()) {
                    rows.addRow(new Object[]{found.getInt(found.getColumnIndex(columns[0])), found.getLong(found.getColumnIndex(columns[1])),
                            found.getLong(found.getColumnIndex(columns[2])), found.getString(found.getColumnIndex(columns[3]))});
                }
            }
            return rows;
        }
    }
}
