/*
 * Receives WeChat responses as JSON from WXEntryActivity before it closes.
 */
package tp.sdk.wechat.api;

public interface IWechatRespListener {
    // jsonString : 微信返回的参数，根据发送的内容不同，返回的参数也不同
    void onResp(String jsonString);
}
