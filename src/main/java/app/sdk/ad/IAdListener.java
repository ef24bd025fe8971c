package app.sdk.ad;

/**
 * Argument order differs: OnReward takes (adType, adId) while the others take adId first, and
 * OnAdFail gets an error message instead of a type.
 */
public interface IAdListener {
    /**
     * 点击事件
     * @param adId 广告ID
     * @param adType 广告类型
     */
    void OnAdClick(String adId, String adType);

    /**
     * 关闭事件
     * @param adId 广告ID
     * @param back 是否切后台关闭
     * @param adType 广告类型
     */
    void OnAdClose(String adId, String adType, boolean back);

    /**
     * 显示事件
     * @param adId 广告ID
     * @param adType 广告类型
     */
    void OnAdImpression(String adId, String adType);


    /**
     * 播放失败事件
     * @param adId 广告ID
     * @param errorMsg 错误信息
     */
    void OnAdFail(String adId, String errorMsg);


    /**
     * 加载成功事件
     * @param adType 广告类型
     */
    void OnAdLoad(String adType);

    /**
     * 奖励事件
     * @param adType 广告类型
     * @param adId 广告ID
     */
    void OnReward(String adType, String adId);

    void OnAdGroupLoadStart(String adId);


}
