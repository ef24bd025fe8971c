/*
 * Stand-in for the OAID service SDK (MSA), which no registry here serves.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    /** Reports support at once, with an OAID derived from the device's Android id. */
    public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oaid = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(isGetOAID, () -> oaid);
    }
}
