/*
 * Stand-in for the device-security service SDK, which no registry here serves. It checks no
 * device with a server: init accepts any non-empty app key, and a session is a fresh token.
 */
package net.security.device.api;

import android.content.Context;

import java.util.UUID;

public class SecurityDevice {
    public static final int CODE_SUCCESS = 10000;
    public static final int CODE_INVALID_KEY = 10002;
    public static final int CODE_NOT_INITED = 10001;
    private static final SecurityDevice instance = new SecurityDevice();
    private volatile boolean inited;

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        inited = context != null && appKey != null && !appKey.isEmpty();
        listener.onInitFinish(inited ? CODE_SUCCESS : CODE_INVALID_KEY);
    }

    public SecuritySession getSession() {
        SecuritySession session = new SecuritySession();
        session.code = inited ? CODE_SUCCESS : CODE_NOT_INITED;
        session.session = inited ? UUID.randomUUID().toString().replace("-", "") : null;
        return session;
    }
}
