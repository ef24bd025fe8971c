/*
 * Checks SecuritApi's session gate, its list of enabled accessibility services and its root check.
 * Init reports a result code through a callback, and GetSessioin hands its session to one, which
 * session() waits up to 5 s for; the other two calls return their answer directly.
 */
package t.securit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SecuritApiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String session() throws InterruptedException {
        LinkedBlockingQueue<String> sessions = new LinkedBlockingQueue<>();
        SecuritApi.GetSessioin(sessions::add);
        return sessions.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aSessionOnlyAfterASuccessfulInit() throws Exception {
        String[] code = new String[1];
        // An empty key must give some code other than 10000 and leave the session empty. A later
        // Init with a key gives 10000 and a non-empty session, so the order of the two steps
        // matters.
        SecuritApi.Init(context, "", result -> code[0] = result);
        assertTrue(!"10000".equals(code[0]));
        assertEquals("", session());

        SecuritApi.Init(context, "app_key_1", result -> code[0] = result);
        assertEquals("10000", code[0]);
        assertTrue(session().length() > 0);
    }

    @Test
    public void appListNamesTheEnabledAccessibilityServices() {
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.helper.clicker";
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The service's package name lives in a private ResolveInfo field, set here by reflection.
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        shadowOf(context.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Arrays.asList(info));
        // The answer is a JSON array holding each enabled service's package name.
        assertEquals("[\"com.helper.clicker\"]", SecuritApi.GetAppList(context));
    }

    @Test
    public void rootIsAnSuFileInTheUsualFolders() {
        boolean su = false;
        // The expected answer is whether su exists in any of these five folders on the host
        // running the test.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"}) {
            su |= new File(dir + "su").exists();
        }
        assertEquals(su, SecuritApi.HasRoot());
    }
}
