/*
 * Builds WeChat share requests for text, for images from a file path or from bytes, and for web
 * pages, and sends each through the shared IWXAPI from WechatConfig. Every method wraps its
 * content in a WXMediaMessage, puts that in a SendMessageToWX.Req with a timestamped transaction
 * id and the caller's scene, then calls sendReq. Only the two image senders also set the
 * configured openId. makeThumbnail turns an image file into a 150 by 150 PNG for the path-based
 * share.
 */
package wechat.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class WechatMessages {

    static String getOpenId() {
        return WechatConfig.getInstance().openId;
    }
    
    private static String buildTransaction(String type) {
        // Appends the current milliseconds to the type, e.g. "img" at 12345 ms gives "img12345"; a
        // null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // 分享纯文本
    public static void shareText(int shareScene, String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text doubles as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = shareScene;   // 场景
        WechatConfig.getApi().sendReq(req);
    }

    // 分享图片
    public static void shareImagePath(int sceneType, String imagePath, String thumbPath) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // A missing or undecodable thumb file leaves thumbData null and the image is still sent.
        msg.thumbData = makeThumbnail(thumbPath);  //设置缩略图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = sceneType;
        // This is the empty string unless a config with a non-empty OpenId was parsed.
        req.openId = getOpenId();
        WechatConfig.getApi().sendReq(req);
    }

    public static void shareWebpage(int shareScene, String webPageUrl, String title, byte[] thumbBytes, String desc) {
        WXWebpageObject webPageObject = new WXWebpageObject();
        webPageObject.webpageUrl = webPageUrl;
        WXMediaMessage msg = new WXMediaMessage(webPageObject);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumbBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareScene;
        WechatConfig.getApi().sendReq(req);
    }

    public static void shareImageBytes(int shareScene, byte[] bitmapBytes, byte[] thumbBytes) {
        // The bytes go to WeChat as given, with no scaling or compression here.
        WXImageObject imgObj = new WXImageObject(bitmapBytes);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = thumbBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = shareScene;
        req.openId = getOpenId();
        WechatConfig.getApi().sendReq(req);
    }

    public static byte[] makeThumbnail(String filePath) {
        byte[] bitmapBytes;
        // try-with-resources closes the stream on every exit, including the early null return.
        try (FileInputStream in = new FileInputStream(filePath)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                return null;
            }
            // Scales to exactly 150 by 150 and ignores aspect ratio, so a 600 by 300 image is
            // squeezed horizontally.
            Bitmap thumb = Bitmap.createScaledBitmap(source, 150, 150, true);
            source.recycle();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapBytes = baos.toByteArray();
        } catch (IOException e) {
            bitmapBytes = null;
            e.printStackTrace();
        }
        return bitmapBytes;
    }
}
