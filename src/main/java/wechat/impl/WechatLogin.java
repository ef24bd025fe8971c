package wechat.impl;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Asks WeChat for authorisation; the answer comes back to WXEntryActivity.onResp.
 */
public class WechatLogin {
    public static void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_login";
        WechatConfig.getApi().sendReq(req);
    }
}
