package com.lorradex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies the app and the device.
 */
public final class DeviceUtils {
    private static final String PREFS = "lorradex_device";
    private static final String KEY_DEVICE_ID = "device_id";
    // The ANDROID_ID that a batch of old devices shared; it identifies nothing.
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private DeviceUtils() {
    }

    // The app id is the package name of the running app.
    public static String getAppId() {
        return AppContextHolder.getContext().getPackageName();
    }

    // The system's ANDROID_ID when it has a usable one, else a random id made once and kept in
    // the app's preferences, so the same device answers the same id every time.
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
