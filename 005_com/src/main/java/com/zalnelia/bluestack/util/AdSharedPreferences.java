/*
 * Persists SDK settings in one private SharedPreferences file named by FILE_NAME_FLAG: app id,
 * tracking JSON payloads and their interval timestamps, the SDK version tag, opt-out and
 * age-restriction flags, and per-key capping JSON through the CappingStorage methods. Every
 * instance opens the same file, so a value written through one instance is read by any other.
 * Getters fall back to a fixed default when a key was never written.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdSharedPreferences implements CappingStorage {
    public static final String FILE_NAME_FLAG = "mng_ads_file";
    public static final String GDPR_UID_FLAG = "BlueStackConsent_UserId_Flag";
    public static final String TAG = "AdSharedPreferences";

    // data flags
    private final String APP_ID_FLAG = "mng_app_id";
    private final String TRACKING_REQUESTS_FLAG = "mng_tracking_requests";
    private final String TRACKING_EVENTS_FLAG = "mng_tracking_events";
    private final String EVENT_INTERVAL_FLAG = "mng_event_interval";
    private final String REQUEST_INTERVAL_FLAG = "mng_request_interval";
    private final String DEBUG_MODE_FLAG = "mng_debug_mode";
    private final String CURRENT_CAPPING_KEY = "madvertise_current_capping";
    private final String CURRENT_CAPPING_LAST_KEY = "madvertise_current_capping_last";
    private final String IN_ALL_FLAG = "mng_in_all_flag";

    private final String SDK_VERSION = "mng_sdk_version";
    private final String IS_USER_OPT_OUT = "is_user_opt_out";
    private final String IS_AGE_RESTRICTED_USER = "is_age_restricted_user";


    /**
     * Handle to the shared file; each getter reads from it and each setter opens a fresh Editor on
     * it.
     */
    private SharedPreferences mSharedPreferences;

    public AdSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_NAME_FLAG, Context.MODE_PRIVATE);
    }

    public static AdSharedPreferences newInstance(Context context) {
        return new AdSharedPreferences(context);
    }

    /**
     * Removes every key in the file, including the opt-out and age-restriction flags and all
     * capping entries, so each getter afterwards returns its default; apply() writes
     * asynchronously.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public String getAppId() {
        return mSharedPreferences.getString(APP_ID_FLAG, null);
    }

    public void setAppId(String appid) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(APP_ID_FLAG, appid);
        editor.apply();
    }

    /**
     * Unlike getAppId, an unset value comes back as an empty string rather than null.
     */
    public String getTrackingRequests() {
        return mSharedPreferences.getString(TRACKING_REQUESTS_FLAG, "");
    }

    public void setTrackingRequests(String json) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TRACKING_REQUESTS_FLAG, json);
        editor.apply();
    }

    public String getTrackingEvents() {
        return mSharedPreferences.getString(TRACKING_EVENTS_FLAG, "");
    }

    public void setTrackingEvents(String json) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TRACKING_EVENTS_FLAG, json);
        editor.apply();
    }

    /**
     * The interval setters store a raw long. Both interval getters return -1 when nothing was
     * stored, and the requests getter boxes that value into a Long that is never null.
     */
    public void setTrackingRequestsInterval(long timestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(REQUEST_INTERVAL_FLAG, timestamp);
        editor.apply();
    }

    public Long getTrackingRequestsInterval() {
        return mSharedPreferences.getLong(REQUEST_INTERVAL_FLAG, -1L);
    }

    public void setTrackingEventsInterval(long timestamp) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(EVENT_INTERVAL_FLAG, timestamp);
        editor.apply();
    }

    public long getTrackingEventsInterval() {
        return mSharedPreferences.getLong(EVENT_INTERVAL_FLAG, -1L);
    }


    public boolean getDebugMode() {
        return mSharedPreferences.getBoolean(DEBUG_MODE_FLAG, false);
    }

    /**
     * A capping key is the fixed prefix followed by the caller's key, so key "home" is stored as
     * "madvertise_current_capping" + "home". Because apply() is used, the write may not be on disk
     * yet when the method returns.
     */
    @Override
    public void setCurrentCapping(String key, String json) {
        String currentCappingKey = CURRENT_CAPPING_KEY.concat(key);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(currentCappingKey, json);
        editor.apply();
    }

    /**
     * The "last" prefix itself begins with the plain capping prefix, so a plain key starting with
     * "_last" maps to the same entry as its remainder passed here: setCurrentCapping("_lastX", …)
     * and setCurrentCappingLast("X", …) share one stored key.
     */
    @Override
    public void setCurrentCappingLast(String key, String json) {
        String currentCappingLastKey = CURRENT_CAPPING_LAST_KEY.concat(key);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(currentCappingLastKey, json);
        editor.apply();
    }

    /**
     * Returns null when no capping JSON exists for the key.
     */
    @Override
    public String getCurrentCapping(String key) {
        String currentCappingKey = CURRENT_CAPPING_KEY.concat(key);
        return mSharedPreferences.getString(currentCappingKey, null);
    }

    /**
     * Logs the composed key through DebugLog, which prints only when debug logging is on, then
     * returns the entry or null.
     */
    @Override
    public String getCurrentCappingLast(String key) {
        String currentCappingLastKey = CURRENT_CAPPING_LAST_KEY.concat(key);
        DebugLog.d(TAG, "getCurrentCapping - " + currentCappingLastKey);
        return mSharedPreferences.getString(currentCappingLastKey, null);
    }

    public void setSDKVersion(String TAG_SDK) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SDK_VERSION, TAG_SDK);
        editor.apply();
    }

    public String getSDKVersion() {
        return mSharedPreferences.getString(SDK_VERSION, null);
    }

    public boolean isUserOptOut() {
        return mSharedPreferences.getBoolean(IS_USER_OPT_OUT, false);
    }

    /**
     * Uses commit() instead of apply(), so the write is synchronous and the returned boolean
     * reports whether it reached storage; setIsAgeRestrictedUser works the same way.
     */
    public boolean setIsUserOptOut(boolean isOptOut) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_USER_OPT_OUT, isOptOut);
        return editor.commit();
    }

    public boolean isAgeRestrictedUser() {
        return mSharedPreferences.getBoolean(IS_AGE_RESTRICTED_USER, false);
    }

    public boolean setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_AGE_RESTRICTED_USER, isAgeRestrictedUser);
        return editor.commit();
    }
}
