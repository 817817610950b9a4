package com.zalnelia.bluestack.util.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.tasks.RequestTask;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.HttpHelper;
import com.zalnelia.bluestack.util.HttpResponse;
import com.zalnelia.bluestack.util.SDKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the ad server requests of the waterfall: the start and the end of each one. Ended
 * requests are stored by a {@link RequestTask} and sent to the ad request URL, right away or by
 * the {@link AnalyticsService}.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private static AnalyticsTracker instance = null;

    /**
     * Start times in milliseconds, by placement, ad server and priority.
     */
    private final Map<String, Long> startTimes = new HashMap<>();

    /**
     * Gets the single instance of AnalyticsTracker. The tasks and the read methods lock on it.
     */
    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private AnalyticsTracker() {
    }

    private static String key(String placementId, String adServerName, int priority) {
        return placementId + "|" + adServerName + "|" + priority;
    }

    /**
     * Marks the start of a request to an ad server.
     */
    public void track(String placementId, String adServerName, int priority) {
        synchronized (startTimes) {
            startTimes.put(key(placementId, adServerName, priority), System.currentTimeMillis());
        }
    }

    /**
     * Marks the end of a request to an ad server and stores it on a {@link RequestTask}.
     *
     * @param status 1 loaded, 2 failed, 3 timed out
     */
    public void track(Context ctx, String placementId, String adServerName, int priority, int status) {
        if (ctx == null) {
            return;
        }
        Long start;
        synchronized (startTimes) {
            start = startTimes.remove(key(placementId, adServerName, priority));
        }
        RequestData requestData = new RequestData(placementId, adServerName, priority, status,
                start == null ? 0 : start, System.currentTimeMillis());
        try {
            new RequestTask(this, requestData, ctx.getApplicationContext()).start();
        } catch (Exception e) {
            DebugLog.e(TAG, "Could not start the request task: " + e.getMessage());
        }
    }

    /**
     * Sends the stored requests on a background thread.
     */
    public void sendInBackground(final Context ctx) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (AnalyticsTracker.this) {
                    sendRequests(ctx);
                }
            }
        }).start();
    }

    /**
     * Sends the stored requests, clears them after a 200 reply and stores the interval the server
     * gives in the Adrequest-Rsync-Interval header. The caller holds this instance's lock.
     */
    public void sendRequests(Context ctx) {
        try {
            final AdSharedPreferences adPreferences = new AdSharedPreferences(ctx);
            String trackingRequests = adPreferences.getTrackingRequests();
            String appId = adPreferences.getAppId();
            if (appId == null || appId.isEmpty() || trackingRequests == null || trackingRequests.isEmpty()) {
                return;
            }

            JSONObject payload = new JSONObject();
            payload.put("appid", appId);
            payload.put("bundleId", ctx.getPackageName());
            payload.put("os", "Android");
            payload.put("osVersion", Build.VERSION.RELEASE);
            payload.put("requests", new JSONArray(trackingRequests));

            HttpResponse response = HttpHelper.httpPost(Constants.WebService.adrequestUrl(appId),
                    new HashMap<String, String>(), payload.toString(), Constants.WebService.AD_REQUEST_RSY_INTERVAL);
            if (response.getResponseCode() != Constants.STATUS_CODE_OK) {
                DebugLog.e(TAG, "Sending requests failed: " + response.getResponseCode());
                return;
            }
            adPreferences.setTrackingRequests("");

            // As for events: 0 is stored as -1 (send right away), a positive value is left to the
            // service.
            final long interval = Long.parseLong(response.getExpires());
            adPreferences.setTrackingRequestsInterval(interval == 0 ? -1 : interval);
            if (interval > 0 && !SDKUtils.isMyServiceRunning()) {
                try {
                    ctx.startService(new Intent(ctx, AnalyticsService.class));
                } catch (IllegalStateException e) {
                    AnalyticsService.resetState();
                }
            }
        } catch (JSONException e) {
            DebugLog.e(TAG, "Stored requests are not valid: " + e.getMessage());
        } catch (Exception e) {
            DebugLog.e(TAG, "Sending requests failed: " + e);
        }
    }

    /**
     * The stored send interval in seconds: 0 disables tracking, -1 sends right away.
     */
    public long readRequestsInterval(Context ctx) {
        synchronized (this) {
            return new AdSharedPreferences(ctx).getTrackingRequestsInterval();
        }
    }

    /**
     * The number of stored requests.
     */
    public int getStoredRequestCount(Context ctx) {
        synchronized (this) {
            String trackingRequests = new AdSharedPreferences(ctx).getTrackingRequests();
            if (trackingRequests.isEmpty()) {
                return 0;
            }
            try {
                return new JSONArray(trackingRequests).length();
            } catch (JSONException e) {
                return 0;
            }
        }
    }
}
