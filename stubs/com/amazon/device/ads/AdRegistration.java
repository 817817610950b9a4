// Stand-in for the Amazon APS SDK, used only so the adapters compile and run in tests; not the real service.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {

    private static AdRegistration sInstance;
    private final String mAppKey;

    private AdRegistration(String appKey) {
        mAppKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (appKey == null || appKey.isEmpty() || context == null) {
            throw new IllegalArgumentException("app key and context are required");
        }
        if (sInstance == null || !sInstance.mAppKey.equals(appKey)) {
            sInstance = new AdRegistration(appKey);
        }
        return sInstance;
    }

    /** The app key given to getInstance, or null before it was called. */
    static synchronized String getAppKey() {
        return sInstance == null ? null : sInstance.mAppKey;
    }

    public static void addCustomAttribute(String name, String value) {
        // The stand-in sends no request, so there is nothing to attach the attribute to.
    }

    public static void useGeoLocation(boolean enabled) {
        // The stand-in reads no location.
    }

    public static void enableLogging(boolean enabled) {
        // The stand-in writes no logs.
    }
}
