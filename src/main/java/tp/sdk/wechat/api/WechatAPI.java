/*
 * Static entry point for WeChat configuration, login, listeners, mini program launch and sharing,
 * each forwarded to WechatConfig, WechatLogin or WechatMessages. Shared state lives on the
 * WechatConfig singleton, so Init comes first. Init stores the context, parses the config and
 * creates the IWXAPI that IsWechatInstalled, OpenMiniPropram and the share methods use.
 */
package tp.sdk.wechat.api;

import android.content.Context;
import android.util.Log;

import tp.sdk.share.api.IInitListener;

import wechat.impl.WechatConfig;
import wechat.impl.WechatLogin;
import wechat.impl.WechatMessages;

public class WechatAPI {
    private static final String TAG = "WechatAPI";

    /**
     * The static methods here never use this instance; GetSingleton only returns it.
     */
    private static final WechatAPI ourInstance = new WechatAPI();
    public static WechatAPI GetSingleton() {
        return ourInstance;
    }

    public static void Init(Context context, IInitListener listener, String configJsonString) {
        Log.d(TAG, "Init: " + configJsonString);
        WechatConfig.getInstance().init(context, listener, configJsonString);
    }

    public static void SetWechatConfig(String configJsonString) {
        Log.d(TAG, "SetWechatConfig: " + configJsonString);
        // Updates only appId and openId; an IWXAPI that already exists keeps the appId it was
        // built with.
        WechatConfig.getInstance().parseConfig(configJsonString);
    }

    public static boolean IsWechatInstalled() {
        return WechatConfig.getInstance().isWechatInstalled();
    }


    // 微信登录
    public static void Login() {
        WechatLogin.login();
    }

    public static void SetReqListener(IWechatReqListener reqListener) {
        WechatConfig.getInstance().setReqListener(reqListener);
    }

    /**
     * With the listener cleared, WXEntryActivity still receives requests but only logs them.
     */
    public static void SetReqListenerNull() {
        WechatConfig.getInstance().setReqListener(null);
    }

    public static void SetRespListener(IWechatRespListener respListener) {
        WechatConfig.getInstance().setRespListener(respListener);
    }

    /**
     * Responses are then only logged and toasted, and the entry activity still closes.
     */
    public static void SetRespListenerNull() {
        WechatConfig.getInstance().setRespListener(null);
    }

    public static void OpenMiniPropram(String extMsg, int miniProgramType) {
        WechatConfig.getInstance().openMiniProgram(extMsg, miniProgramType);
    }

    public static void WechatShareImage(int shareScene, byte[] image, byte[] thumb) {
        WechatMessages.shareImageBytes(shareScene, image, thumb);
    }

    public static void WechatShareImageByPath(int shareScene, String imagePath, String thumbPath) {
        WechatMessages.shareImagePath(shareScene, imagePath, thumbPath);
    }

    public static void WechatShareText(int shareScene, String text) {
        WechatMessages.shareText(shareScene, text);
    }

    public static void WechatShareUrl(int shareScene, String url, String title, byte[] thumb, String desc) {
        WechatMessages.shareWebpage(shareScene, url, title, thumb, desc);
    }
}
