/*
 * Startup and keyboard watching for the SDK. init stores the context and hands a callback to
 * SdkSettings; when that callback fires, AdManager is initialized, the caller's listener gets the
 * result, and a background thread starts polling the foreground activity once a second. Each
 * change in keyboard visibility is passed to the keyboard listener.
 */
package t.sdk.tp.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import sdk.remote.config.abtest.SdkSettings;
import tp.sdk.share.api.Callback.WithBoolean;
import tp.sdk.share.api.IInitListener;
import app.sdk.ads.tool.ViewUtil;

public class KeyboardWatcher {
    private static final KeyboardWatcher instance = new KeyboardWatcher();
    private static final String TAG = KeyboardWatcher.class.getSimpleName();
    Context context;
    private boolean keyboardActive;
    private WithBoolean keyboardListener;

    public static KeyboardWatcher getInstance() {
        return instance;
    }

    /**
     * AdManager is initialized whatever the result is, and before the caller's listener is told.
     */
    private void notifyInited(IInitListener initListener, boolean result) {
        AdManager.getInstance().init(context);
        if (initListener != null) {
            initListener.OnInited(result);
        }
        Thread thread = new Thread(this::pollKeyboard);
        thread.start();
    }

    /**
     * Runs on its own thread for the life of the process; an interrupt is logged and the loop
     * continues.
     */
    private void pollKeyboard() {
        for (; ; ) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Activity activity = ApplicationHolder.getInstance().getCurrentActivity();
            // The activity passed to init is never checked, only other foreground activities.
            if (activity != null && activity != context) {
                boolean isKeyboardActive = ViewUtil.isKeyboardActive(activity);
                // The logged value is the state before this poll, not the newly read one.
                Log.d(TAG, "IsKeyboardActive: " + keyboardActive + " Show In Activity:" + activity.getLocalClassName());
                if (keyboardActive != isKeyboardActive) {
                    keyboardActive = isKeyboardActive;
                    if (keyboardListener != null) {
                        // The listener is called on the polling thread, not the main thread.
                        keyboardListener.OnCall(isKeyboardActive);
                    }
                }
            }
        }
    }

    public void init(Context context, IInitListener initListener, String config) {
        this.context = context;

        SdkSettings.getInstance().init(context, result -> notifyInited(initListener, result), config);
    }

    public void setKeyboardListener(WithBoolean keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
