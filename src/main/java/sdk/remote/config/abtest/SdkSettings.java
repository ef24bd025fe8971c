/*
 * Loads the A/B config into a shared singleton. When init gets no config string, it fills the URL
 * template, seeds remoteConfig from the bundled abconfig.json asset and fetches the remote file on
 * a new thread. Otherwise it parses the given string at once. Both paths call onConfigReady and
 * then the callback.
 */
package sdk.remote.config.abtest;

import android.content.Context;

import tp.sdk.share.api.Callback.WithBoolean;
import t.sdk.api.RemoteConfig;
import app.sdk.ads.tool.AesUtils;
import app.sdk.ads.tool.AppInfoUtils;
import app.sdk.ads.tool.JsonUtils;
import app.sdk.ads.tool.LogUtil;
import app.sdk.ads.tool.NetworkUtils;
import app.sdk.ads.tool.PrefsUtils;
import app.sdk.ads.tool.StreamUtils;
import app.sdk.ads.tool.ViewUtil;

public class SdkSettings {
    private static final SdkSettings instance = new SdkSettings();
    /**
     * Its three %s slots take the package name, the version name and the TP_CHANNEL meta value;
     * init formats it in place, so a later call finds no slots left to fill.
     */
    public static String abConfigUrl = "https://config-bucket.example/RemoteConfig/%s/%s/%s/abconfig.json";
    /**
     * volatile because the fetch thread writes it while other threads read it.
     */
    private volatile RemoteConfig remoteConfig;

    private void startFetch(WithBoolean cb) {
        LogUtil.log("AbTest Url Start:" + abConfigUrl);
        new Thread(() -> requestConfig(cb)).start();
    }
    private void onConfigResponse(WithBoolean cb, boolean success, String result){
        LogUtil.log("AbTest Url success:" + success + "\n config: \n" + result);
        if (success) {
            // A body that does not start with '{' is treated as encrypted and is decrypted before
            // parsing.
            if (!result.startsWith("{")) {
                result = AesUtils.decrypt(result);
            }

            // 解析JSON并保存配置
            remoteConfig = JsonUtils.fromJson(result, RemoteConfig.class);
            LogUtil.log("AbTest Url _config:" + remoteConfig);
        }
        // On failure remoteConfig keeps the asset values, and the callback still runs, with false.
        onConfigReady();
        cb.OnCall(success);
    }
    private void requestConfig(WithBoolean cb){
        NetworkUtils.getInstance().request(abConfigUrl,(success,result) -> onConfigResponse(cb, success, result));
    }
    // 配置就绪后的回调，默认无操作
    public void onConfigReady(){
    }

    public static SdkSettings getInstance() {
        return instance;
    }
    public static RemoteConfig getRemoteConfig(){
        return getInstance().remoteConfig;
    }
    private Context context;
    public String getUserType() {
        return PrefsUtils.getString(context, "KEY_USER_TYPE", "");
    }

    public void init(Context context, WithBoolean cb, String config) {
        this.context = context;
        if (StreamUtils.isNullOrEmpty(config)) {
            abConfigUrl = String.format(abConfigUrl, AppInfoUtils.getPackageName(context),  AppInfoUtils.getVersionName(context), AppInfoUtils.getMetaString(context, "TP_CHANNEL", "default"));
            String assetConfig = ViewUtil.readAssetString(context, "abconfig.json");
            remoteConfig = JsonUtils.fromJson(assetConfig, RemoteConfig.class);
            startFetch(cb);
        } else {
            // 解析JSON并保存配置
            remoteConfig = JsonUtils.fromJson(config, RemoteConfig.class);
            onConfigReady();
            cb.OnCall(true);
        }
    }
}
