/*
 * Static entry points that turn ad type names into TpAdType and forward them to the AdManager
 * singleton, and route setup, keyboard and log settings to other singletons. Init stores the
 * Application and hands the listener and optional config to KeyboardWatcher.
 */
package t.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import tp.sdk.share.api.Callback.WithBoolean;
import app.sdk.ad.IAdListener;
import tp.sdk.share.api.IInitListener;
import t.sdk.tp.core.AdManager;
import t.sdk.tp.core.KeyboardWatcher;
import t.sdk.tp.core.ApplicationHolder;
import app.sdk.ads.logic.model.TpAdType;
import app.sdk.ads.tool.LogUtil;
import sdk.remote.config.abtest.SdkSettings;

public class TpApi {
    public static void Close(Activity activity, String adTypeStr) {
        // TpAdType.valueOf throws IllegalArgumentException for a name that matches no constant, so
        // adTypeStr must be an exact enum name.
        AdManager.getInstance().close(activity, TpAdType.valueOf(adTypeStr));
    }
    /**
     * Reads the stored KEY_USER_TYPE preference through SdkSettings, using the context its init
     * stored, with an empty string as the default.
     */
    public static String GetUserType() {
        return SdkSettings.getInstance().getUserType();
    }
    public static void Init(Context context, IInitListener listener) {
        Init(context, listener, null);
    }
    public static void Init(Context context, IInitListener listener, String config) {
        // The context must be an Activity; any other Context fails this cast.
        Application ctx = ((Activity)context).getApplication();
        ApplicationHolder.getInstance().setApplication(ctx);
        KeyboardWatcher.getInstance().init(context, listener, config);
    }
    public static boolean IsAvaiable(String adTypeStr) {
        return AdManager.getInstance().isLoaded(TpAdType.valueOf(adTypeStr));
    }
    public static void Load(String adTypeStr, String adKey) {
        LogUtil.log(adTypeStr + ":" + adKey);
        AdManager.getInstance().load(TpAdType.valueOf(adTypeStr), adKey);
    }
    public static void SetAdListener(String adTypeStr, IAdListener listener) {
        LogUtil.log(adTypeStr + ":" + listener);
        AdManager.getInstance().setListener(TpAdType.valueOf(adTypeStr), listener);
    }
    public static void SetKeyBoardListener(WithBoolean callback) {
        KeyboardWatcher.getInstance().setKeyboardListener(callback);
    }
    public static void SetLogEnable(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static void Show(Activity activity, String adTypeStr) {
        AdManager.getInstance().show(activity, TpAdType.valueOf(adTypeStr));
    }
}
