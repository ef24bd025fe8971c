/*
 * Static wrapper that exposes session fetch, device init, root check and enabled-service listing,
 * each delegated to SecurityUtils.
 */
package t.securit.api;

import android.content.Context;

import com.google.gson.Gson;

import java.util.List;

import security.SecurityUtils;
import tp.sdk.share.api.Callback.WithString;

public class SecuritApi {
    public static void GetSessioin(WithString callback) {
        SecurityUtils.fetchSession(callback);
    }

    public static String GetAppList(Context context) {
        List<String> list = SecurityUtils.getEnabledServices(context);
        // Gson writes the list as a JSON array string, e.g. ["a","b"]; a null list gives the
        // string "null".
        return new Gson().toJson(list);
    }

    public static void Init(Context context, String code, WithString callback) {
        SecurityUtils.initDevice(context, code, callback);
    }

    public static boolean HasRoot() {
        return SecurityUtils.isRooted();
    }

}
