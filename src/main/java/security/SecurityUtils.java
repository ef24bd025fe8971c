/*
 * Static helpers for device checks: listing package names of enabled accessibility services,
 * starting the device security SDK and reading its session, and looking for a su binary.
 * initDevice and fetchSession report to a string callback, and the session is read on a background
 * thread. The root check result is cached in a static field.
 */
package security;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

import tp.sdk.share.api.Callback.WithString;

public class SecurityUtils {
    /**
     * -1 means not yet checked, 1 rooted and 0 not rooted; once set, it never changes for the
     * process.
     */
    private static int cachedRootState = -1;

    /**
     * 获取已启用的无障碍服务列表
     */
    public static List<String> getEnabledServices(Context context) {
        // Stays null for a null context, so callers must tell that apart from an empty list.
        List<String> services = null;
        if (context == null) {
            return services;
        }
        services = new ArrayList<>();
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> infos = accessibilityManager
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo info : infos) {
            services.add(info.getResolveInfo().serviceInfo.packageName);
        }
        return services;
    }

    /**
     * 初始化阿里云安全设备 SDK
     */
    public static void initDevice(Context context, String appKey, WithString listener) {
        // The SDK's init result code reaches the listener as its decimal string, for example code
        // 10000 becomes "10000".
        SecurityDevice.getInstance().init(context, appKey, code -> onInitFinish(listener, code));
    }

    /** 获取 session */
    public static void fetchSession(WithString listener) {
        new Thread() {
            @Override
            public void run() {
                // Starts empty, so the listener gets an empty string when the session is null or
                // its code is not 10000.
                String session = "";
                // Called on the new thread, and the listener is also invoked on that thread, not
                // the caller's.
                SecuritySession securitySession = SecurityDevice.getInstance().getSession();
                if (securitySession != null) {
                    if (10000 == securitySession.code) {
                        session = securitySession.session;
                        Log.d("AliyunDevice", "session: " + securitySession.session);
                    } else {
                        Log.e("AliyunDevice", "getSession error, code: " + securitySession.code);
                    }
                } else {
                    Log.e("AliyunDevice", "getSession is null.");
                }

                if (listener != null) {
                    listener.OnCall(session);
                }
            }
        }.start();
    }

    /**
     * 初始化完成回调，将返回码转发给监听者
     */
    private static void onInitFinish(WithString listener, int code) {
        Log.d("SecuritUtils", "onInitFinish: code=" + code);
        if (listener != null) {
            listener.OnCall(String.valueOf(code));
        }
    }


    /** 检查设备是否已 root */
    public static boolean isRooted() {
        // 快速路径：使用缓存结果
        if (cachedRootState == 1) return true;
        if (cachedRootState == 0) return false;

        // 常见 su 路径
        String[] paths = {
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/vendor/bin/"
        };

        try {
            for (String path : paths) {
                // Looks for a file named su in each directory, for example /system/xbin/su; the
                // first hit caches 1.
                if (new File(path + "su").exists()) {
                    cachedRootState = 1;
                    return true;
                }
            }
        } catch (Exception ignored) {
            // 忽略异常
        }

        // An exception during the checks also ends here and caches 0, not rooted.
        cachedRootState = 0;
        return false;
    }

}
