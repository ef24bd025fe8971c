/*
 * Converts between flat JSON objects and Bundles, used to read WeChat config and to turn SDK
 * requests and responses into JSON.
 */
package tp.sdk.share.code.tool;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于Bundle和Json字符串之间的转换
 */
public class BundleJson {
    private static final Gson gson = new Gson();

    // 将Json 字符串 转为 Bundle
    public static Bundle toBundle(String s) {
        // Stays null if parsing fails, because the catch below swallows the error.
        Bundle bundle = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            bundle = new Bundle();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString coerces non-string values, so {"n":1} stores "1" under "n".
                String value = jsonObject.getString(key);
                bundle.putString(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    // 将Bundle 转为 JSON字符串
    public static String toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // A value that JSONObject rejects, such as a NaN double, is skipped and the
                // remaining keys still convert.
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        return json.toString();
    }
}
