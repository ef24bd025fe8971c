/*
 * Checks where SdkSettings gets its remote config when TpApi.Init is given none. Each test sets
 * the static SdkSettings.abConfigUrl, calls Init and waits for its boolean callback. Meanwhile a
 * local HttpServer, started and stopped around each test, answers with the current body and
 * records the requested path. The bundled abconfig.json is the fallback when the fetch fails and
 * the template for served bodies, which go out as plain JSON or AES/CBC-encrypted and
 * Base64-encoded.
 */
package sdk.remote.config.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.tool.AesUtils;
import app.sdk.ads.tool.ViewUtil;
import t.sdk.api.LocalServer;
import t.sdk.api.TpApi;

/** TpApi.Init with no config: the bundled file, then the fetch of abConfigUrl from a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads body and writes path while the test
     * thread does the reverse.
     */
    private volatile String body;
    private volatile String path;
    private Activity game;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.serve(requested -> {
            path = requested;
            return body;
        });
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Boolean init(String url) throws InterruptedException {
        SdkSettings.abConfigUrl = url;
        LinkedBlockingQueue<Boolean> inited = new LinkedBlockingQueue<>();
        TpApi.Init(game, inited::add);
        // poll gives null if no callback comes within 10 s, so the assert fails rather than the
        // test hanging.
        return inited.poll(10, TimeUnit.SECONDS);
    }

    private String served() throws Exception {
        // The SDK fills the three %s itself: in the plain-config test the request arrives as
        // /RemoteConfig/t.sdk.api/1.0/default/abconfig.json.
        return LocalServer.url(server) + "RemoteConfig/%s/%s/%s/abconfig.json";
    }

    private String fetchedConfig(String appId) {
        // For appId plain, AppID a_tp_demo becomes plain and each _high becomes _highplain, so a
        // served config can be told apart from the bundled one.
        return ViewUtil.readAssetString(game, "abconfig.json").replace("a_tp_demo", appId).replace("_high", "_high" + appId);
    }

    @Test
    public void withNoRouteTheBundledConfigStillInitialises() throws Exception {
        // The fetch from port 1 is expected to fail: Init reports false, yet the bundled config is
        // loaded with a rewarded entry.
        assertEquals(Boolean.FALSE, init("http://127.0.0.1:1/abconfig.json"));
        assertEquals("a_tp_demo", SdkSettings.getRemoteConfig().AppID);
        assertNotNull(SdkSettings.getRemoteConfig().GetInfo(TpAdType.REWARD));
    }

    @Test
    public void aFetchedPlainConfigReplacesTheBundledOne() throws Exception {
        body = fetchedConfig("plain");
        assertEquals(Boolean.TRUE, init(served()));
        assertEquals("/RemoteConfig/t.sdk.api/1.0/default/abconfig.json", path);
        assertEquals("plain", SdkSettings.getRemoteConfig().AppID);
    }

    @Test
    public void aFetchedEncryptedConfigIsDecrypted() throws Exception {
        // The key is the 16-byte MD5 of AesUtils.key, so AES-128; the body decrypts only if the
        // SDK uses the same key derivation, mode, padding and IV.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(AesUtils.key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5.digest(), "AES"),
                new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}));
        body = Base64.getEncoder().encodeToString(cipher.doFinal(fetchedConfig("aes").getBytes(StandardCharsets.UTF_8)));
        assertTrue(init(served()));
        assertEquals("aes", SdkSettings.getRemoteConfig().AppID);
    }
}
