package tp.sdk.share.code.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String text, boolean onMainThread) {
        show(context, text, onMainThread, Toast.LENGTH_SHORT);
    }

    // onMainThread posts the toast to the main thread, so any thread may call it.
    public static void show(Context context, String text, boolean onMainThread, int duration) {
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }
}
