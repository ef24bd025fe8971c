package app.sdk.ad;

/**
 * Every callback takes the ad's key first: a unit id inside the SDK, a group name at the game.
 * OnAdFail gets an error message instead of the ad info.
 */
public interface IAdListener {
    /**
     * 点击事件
     * @param key 广告key
     * @param info 广告信息
     */
    void OnAdClick(String key, String info);

    /**
     * 关闭事件
     * @param key 广告key
     * @param info 广告信息
     * @param rewarded 是否获得奖励
     */
    void OnAdClose(String key, String info, boolean rewarded);

    /**
     * 显示事件
     * @param key 广告key
     * @param info 广告信息
     */
    void OnAdImpression(String key, String info);


    /**
     * 播放失败事件
     * @param key 广告key
     * @param errorMsg 错误信息
     */
    void OnAdFail(String key, String errorMsg);


    /**
     * 加载成功事件
     * @param key 广告key
     */
    void OnAdLoad(String key);

    /**
     * 奖励事件
     * @param key 广告key
     * @param info 广告信息
     */
    void OnReward(String key, String info);

    void OnAdGroupLoadStart(String key);


}
