/*
 * Static share facade in which every method forwards its arguments unchanged to the same-named
 * WechatAPI call. Init must run before any share call, because it stores the context and builds
 * the shared IWXAPI that the share methods send through. SetWechatConfig only re-parses appId and
 * openId.
 */
package tp.sdk.share.api;

import android.content.Context;

import tp.sdk.wechat.api.IWechatReqListener;
import tp.sdk.wechat.api.IWechatRespListener;
import tp.sdk.wechat.api.WechatAPI;

public class ShareAPI {

    public static void Init(Context context, IInitListener initListener, String configJsonString) {
        WechatAPI.Init(context, initListener, configJsonString);
    }

    public static void SetWechatConfig(String configJsonString) {
        WechatAPI.SetWechatConfig(configJsonString);
    }

    public static void SetWechatReqListener(IWechatReqListener reqListener) {
        WechatAPI.SetReqListener(reqListener);
    }

    public static void SetWechatRespListener(IWechatRespListener respListener) {
        WechatAPI.SetRespListener(respListener);
    }

    /**
     * The raw image and thumb bytes go to WeChat without resizing, and shareScene becomes the
     * request's scene value.
     */
    public static void WechatShareImage(int shareScene, byte[] image, byte[] thumb) {
        WechatAPI.WechatShareImage(shareScene, image, thumb);
    }

    public static void WechatShareImageByPath(int shareScene, String imagePath, String thumbPath) {
        WechatAPI.WechatShareImageByPath(shareScene, imagePath, thumbPath);
    }

    public static void WechatShareText(int shareScene, String text) {
        WechatAPI.WechatShareText(shareScene, text);
    }

    public static void WechatShareUrl(int shareScene, String url, String title, byte[] thumb, String desc) {
        WechatAPI.WechatShareUrl(shareScene, url, title, thumb, desc);
    }

}
