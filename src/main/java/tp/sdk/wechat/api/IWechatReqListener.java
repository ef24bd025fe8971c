/*
 * Receives requests from WeChat as JSON, delivered by WXEntryActivity.
 */
package tp.sdk.wechat.api;

public interface IWechatReqListener {
    // jsonString : 微信请求后带回的参数
    void onReq(String jsonString);
}
