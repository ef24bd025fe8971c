/*
 * Per-ad-type settings: group step up and down thresholds, two reward ad keys, and maps from
 * string keys to lists of strings.
 */
package t.sdk.api;

import java.util.List;
import java.util.Map;

public class RemoteInfo {
    public Integer GroupStepUps; // 广告组层级升级判定次数
    public Integer GroupStepDowns; // 广告组层级降级判定次数
    public String RewardAdKeyForLock; // 视频广告解锁功能
    public String RewardAdKeyForLoad; // 视频广告加载情况
    // 广告组列表
    public Map<String, List<String>> adGroupKeys;

    public Map<String, List<String>> initKeys;
}
