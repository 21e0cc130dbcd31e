/*
 * Reads the device's ANDROID_ID from secure settings; the one-argument form falls back to an empty
 * string when the id is empty or missing.
 */
package com.dallalix.teldatro.color;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return getDeviceId(context, "");
    }

    /**
     * The device's ANDROID_ID, or defaultValue when it has none.
     */
    public static String getDeviceId(Context context, String defaultValue) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? defaultValue : id;
    }
}
