/*
 * Activity whose launch intent is handed to the WeChat SDK, which then calls back onReq or onResp
 * on it. Each request or response is written into a Bundle, turned into JSON by BundleJson and
 * passed to the listener held by the WechatConfig singleton, if one is set. A successful
 * authorization also stores its code on WechatConfig. onResp may show a toast and then closes the
 * activity.
 */
package tp.sdk.wechat.api;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import tp.sdk.share.code.tool.BundleJson;

import wechat.impl.WechatConfig;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI iwxapi;
    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built from the appId already parsed into WechatConfig, so Init or SetWechatConfig must
        // run first; this IWXAPI is separate from WechatConfig.api.
        iwxapi = WXAPIFactory.createWXAPI(this, WechatConfig.getInstance().appId, false);
        iwxapi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq");
        Bundle bundle = new Bundle();
        // The SDK object writes its fields into the Bundle, and those keys become the JSON keys
        // the listener sees.
        baseReq.toBundle(bundle);
        String json = BundleJson.toJson(bundle);
        Log.d(TAG, "onReq: " + json);
        IWechatReqListener listener = WechatConfig.getInstance().reqListener;
        // With no listener set, the request is only logged.
        if (listener != null) {
            listener.onReq(json);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: " + "errCode:" + resp.errCode);


        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Success, cancel and denial get toasts; any other code shows nothing but still reaches
        // the listener.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 是 SendAuth.Resp，说明是认证的返回值
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp response = (SendAuth.Resp) resp;
                    // Stored on the singleton, where it stays after this activity finishes.
                    WechatConfig.getInstance().authCode = response.code;
                    response.toBundle(bundle);
                }

                // Only authorization and sharing show a toast; other types show none.
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH: {
                        // 授权成功返回值
                        WechatConfig.showToast("用户授权成功");
                        break;
                    }

                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                        // 分享成功返回值
                        WechatConfig.showToast("分享成功");
                        break;
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                WechatConfig.showToast("用户取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                WechatConfig.showToast("用户拒绝授权");
                break;

        }

        String json = BundleJson.toJson(bundle);
        Log.d(TAG, "onResp json: " + json);
        // The listener is read at call time, so a listener cleared before the response arrives
        // receives nothing.
        IWechatRespListener listener = WechatConfig.getInstance().respListener;
        if (listener != null) {
            listener.onResp(json);
        }
        // Only onResp closes the activity; onReq leaves it open.
        finish();

    }

}
