/*
 * Checks the WeChat layer: ShareAPI.Init with a WX_APP_ID and OpenId config, the requests built
 * for shares, login and mini programs, the WXEntryActivity callbacks, and BundleJson. Before each
 * test WechatConfig's api is cleared and Init runs again. Tests that send requests first put a
 * Proxy IWXAPI in WechatConfig that keeps each sendReq argument in sent, in call order. Response
 * handling is checked through the listeners, toasts and WechatConfig.authCode once the main looper
 * has run.
 */
package tp.sdk.share.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import tp.sdk.share.code.tool.BundleJson;
import tp.sdk.wechat.api.WXEntryActivity;
import tp.sdk.wechat.api.WechatAPI;
import wechat.impl.WechatConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareAPITest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<BaseReq> sent = new ArrayList<>();

    @Before
    public void init() {
        boolean[] inited = new boolean[1];
        // WechatConfig is a singleton, so the api from a previous test, possibly the recording
        // proxy, is dropped first.
        WechatConfig.getInstance().api = null;
        ShareAPI.Init(context, result -> inited[0] = result, "{\"WX_APP_ID\":\"wx_app_1\",\"OpenId\":\"open_1\"}");
        assertTrue(inited[0]);
    }

    /** WeChat is not on this device: the requests that the SDK would hand it are kept instead. */
    private void recordRequests() {
        // Every boolean method answers true and every other method null, so a method returning
        // another primitive type would fail on unboxing.
        WechatConfig.getInstance().api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    @Test
    public void initMakesTheApiAndConfigChanges() {
        assertNotNull(WechatConfig.getApi());
        assertEquals("wx_app_1", WechatConfig.getInstance().appId);
        // Without the proxy, WeChat is not reported as installed under Robolectric.
        assertFalse(WechatAPI.IsWechatInstalled());

        // An empty OpenId keeps open_1 while the app id changes.
        ShareAPI.SetWechatConfig("{\"WX_APP_ID\":\"wx_app_2\",\"OpenId\":\"\"}");
        assertEquals("wx_app_2", WechatConfig.getInstance().appId);
        assertEquals("open_1", WechatConfig.getInstance().openId);
    }

    @Test
    public void sharesBuildTheirRequests() throws Exception {
        recordRequests();
        // Five requests follow, read back below as sent.get(0) to sent.get(4) in this order.
        ShareAPI.WechatShareText(SendMessageToWX.Req.WXSceneSession, "hello");
        ShareAPI.WechatShareImage(SendMessageToWX.Req.WXSceneTimeline, new byte[]{1, 2, 3}, new byte[]{4, 5});
        File image = new File(context.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 300 x 200 image whose thumbnail comes back as 150 x 150, so the thumb is a fixed
            // square whatever the aspect.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareAPI.WechatShareImageByPath(SendMessageToWX.Req.WXSceneSession, image.getPath(), image.getPath());
        ShareAPI.WechatShareUrl(SendMessageToWX.Req.WXSceneSession, "https://game.example/p", "Title", new byte[]{9}, "Desc");
        File notImage = new File(context.getCacheDir(), "thumb.txt");
        Files.write(notImage.toPath(), "not an image".getBytes());
        // With invalid data refused, the text file cannot decode, and the fifth request goes out
        // without thumbData.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ShareAPI.WechatShareImageByPath(SendMessageToWX.Req.WXSceneSession, image.getPath(), notImage.getPath());

        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        SendMessageToWX.Req bytes = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, bytes.scene);
        assertArrayEquals(new byte[]{1, 2, 3}, ((WXImageObject) bytes.message.mediaObject).imageData);
        // Requests carry the OpenId given at Init.
        assertEquals("open_1", bytes.openId);
        assertArrayEquals(new byte[]{4, 5}, bytes.message.thumbData);
        SendMessageToWX.Req byPath = (SendMessageToWX.Req) sent.get(2);
        assertEquals(image.getPath(), ((WXImageObject) byPath.message.mediaObject).imagePath);
        Bitmap thumb = BitmapFactory.decodeByteArray(byPath.message.thumbData, 0, byPath.message.thumbData.length);
        assertEquals(150, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        SendMessageToWX.Req web = (SendMessageToWX.Req) sent.get(3);
        assertEquals("https://game.example/p", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals("Title", web.message.title);
        assertEquals("Desc", web.message.description);
        assertNull(((SendMessageToWX.Req) sent.get(4)).message.thumbData);
    }

    @Test
    public void loginAndMiniProgramSendTheirRequests() {
        recordRequests();
        WechatAPI.Login();
        WechatAPI.OpenMiniPropram("a=1", WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) sent.get(1);
        // The query is appended to pages/main/main?.
        assertEquals("pages/main/main?a=1", mini.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW, mini.miniprogramType);
    }

    @Test
    public void entryActivityForwardsAnAuthResponseAndCloses() throws Exception {
        List<String> responses = new ArrayList<>();
        List<String> requests = new ArrayList<>();
        ShareAPI.SetWechatRespListener(responses::add);
        ShareAPI.SetWechatReqListener(requests::add);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A request is forwarded as JSON to the req listener, and the activity stays open.
        entry.onReq(req);
        assertEquals("snsapi_userinfo", new JSONObject(requests.get(0)).getString("_wxapi_sendauth_req_scope"));
        assertFalse(entry.isFinishing());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth_code_1";
        entry.onResp(resp);
        // The response's effects are checked only after posted main-looper work runs. An errCode
        // of 0 forwards the auth code as JSON, stores it in authCode, shows a toast and finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("auth_code_1", new JSONObject(responses.get(0)).getString("_wxapi_sendauth_resp_token"));
        assertEquals("用户授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals("auth_code_1", WechatConfig.getInstance().authCode);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void entryActivityToastsCancelAndDenial() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // In the WeChat SDK -2 is the user-cancel code and -4 the auth-denied code; each shows its
        // own toast.
        resp.errCode = -2;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        resp.errCode = -4;
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bundleJsonConversions() throws Exception {
        // Numbers and booleans come back as strings, and text that is not JSON gives null rather
        // than an exception.
        Bundle bundle = BundleJson.toBundle("{\"WX_APP_ID\":\"wx\",\"level\":3,\"vip\":true}");
        assertEquals("3", bundle.getString("level"));
        assertEquals("true", bundle.getString("vip"));
        assertNull(BundleJson.toBundle("not json"));

        Bundle out = new Bundle();
        // toJson keeps the int as a number and leaves out keys with null values.
        out.putInt("errCode", -2);
        out.putString("none", null);
        JSONObject json = new JSONObject(BundleJson.toJson(out));
        assertEquals(-2, json.getInt("errCode"));
        assertFalse(json.has("none"));
    }
}
