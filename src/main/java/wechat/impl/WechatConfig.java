/*
 * Process-wide singleton that holds WeChat settings, the shared IWXAPI, the app context and the
 * request and response listeners read by WXEntryActivity. init saves the context, parses the JSON
 * config and only then builds the API, because initApi needs the parsed appId and showToast needs
 * the saved context. parseConfig overwrites appId or openId only with non-empty values, so a later
 * config can change one and keep the other.
 */
package wechat.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tp.sdk.share.api.IInitListener;
import tp.sdk.share.code.tool.BundleJson;
import tp.sdk.share.code.tool.StringUtil;
import tp.sdk.share.code.tool.ToastUtil;
import tp.sdk.wechat.api.IWechatReqListener;
import tp.sdk.wechat.api.IWechatRespListener;

public class WechatConfig {
    private static final WechatConfig instance = new WechatConfig();
    public static WechatConfig getInstance() {
        return instance;
    }

    public static void showToast(String text) {
        // Relies on the context saved by init.
        ToastUtil.show(getInstance().context, text, true, Toast.LENGTH_LONG);
    }

    public static IWXAPI getApi() {
        return getInstance().api;
    }

    public IWXAPI api = null;
    public Context context;

    public String appId = "";
    public String openId = "";
    public String authCode;

    public String miniProgramUserName = "gh_xxxxxxxxxxxx";
    public String miniProgramPath = "pages/main/main?";

    public IWechatReqListener reqListener;
    public IWechatRespListener respListener;


    public void initApi(Context context) {
        // The API is created at most once, so a later init with a different appId keeps the first
        // one.
        if (api == null) {
            if (appId == null) {
                ToastUtil.show(context, "微信 AppId 未设置正确", true);
                return;
            }
            api = WXAPIFactory.createWXAPI(context, appId);
            // 将应用的appId注册到微信
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getApi().registerApp(appId);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
    }

    public void init(Context context, IInitListener listener, String configJsonString) {
        this.context = context;
        parseConfig(configJsonString);
        initApi(context);
        if (listener != null) {
            listener.OnInited(true);
        }
    }

    // 解析配置
    public void parseConfig(String configJsonString) {
        // The string must be a JSON object, since the Bundle is read directly; e.g.
        // {"WX_APP_ID":"wx1"} sets appId and leaves openId unchanged.
        Bundle bundle = BundleJson.toBundle(configJsonString);
        final String appId = bundle.getString("WX_APP_ID");
        final String openId = bundle.getString("OpenId");
        if (!StringUtil.isBlank(openId)) {
            this.openId = openId;
        }

        if (!StringUtil.isBlank(appId)) {
            this.appId = appId;
        }
    }

    public void openMiniProgram(String extMsg, int miniProgramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramUserName;
        // extMsg is appended as-is after the path's trailing question mark, e.g. "id=7" gives
        // "pages/main/main?id=7".
        req.path = miniProgramPath + extMsg;
        req.miniprogramType = miniProgramType;               // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public void setReqListener(IWechatReqListener listener) {
        reqListener = listener;
    }

    public void setRespListener(IWechatRespListener listener) {
        respListener = listener;
    }

    public boolean isWechatInstalled() {
        return getApi().isWXAppInstalled();
    }
}
