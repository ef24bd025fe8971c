/*
 * Parsed app id, key and per-ad-type settings; GetInfo turns an ad type into its code string and
 * looks that up in RemoteInfos.
 */
package t.sdk.api;

import java.util.Map;

import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.logic.model.AdTypeConverter;

public class RemoteConfig {
    // 游戏ID
    public String AppID;
    // 游戏KEY
    public String AppKey;
    // 广告配置
    public Map<String, RemoteInfo> RemoteInfos;

    public RemoteInfo GetInfo(TpAdType adType) {
        String typeStr = AdTypeConverter.toCode(adType);
        return RemoteInfos.get(typeStr);
    }
}
