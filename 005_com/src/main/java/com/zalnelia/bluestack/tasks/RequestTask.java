package com.zalnelia.bluestack.tasks;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.analytics.AnalyticsTracker;
import com.zalnelia.bluestack.util.analytics.RequestData;
import com.zalnelia.bluestack.util.analytics.RequestsBuilder;

/**
 * A [Thread] implementation to save the Tracking Request into the shared preferences
 */
public final class RequestTask extends Thread {

    private String tag = "RequestTask";

    /**
     * The [RequestData] to provide the tracking data
     */
    private final RequestData requestData;

    /**
     * The [AnalyticsTracker] used as lock and to send the stored requests
     */
    private AnalyticsTracker requestsAnalytics;

    /**
     * The [Context] of application
     */
    private Context context;

    /**
     * Creates a new instance of [RequestTask]
     *
     * @param requestsAnalytics The [AnalyticsTracker] used as lock and to send the stored requests
     * @param requestData       The [RequestData] to provide the tracking data
     * @param context           The [Context] of application
     */
    public RequestTask(AnalyticsTracker requestsAnalytics, RequestData requestData, Context context) {
        this.requestsAnalytics = requestsAnalytics;
        this.requestData = requestData;
        this.context = context;
    }

    /**
     * Stores the tracking request while holding the [AnalyticsTracker] lock
     * Starts the [AnalyticsService] if required
     */
    @Override
    public void run() {
        super.run();

        // The tracker's monitor serialises the read-merge-write of stored requests with other
        // holders of the same lock.
        synchronized (requestsAnalytics) {

            final AdSharedPreferences adSharedPreferences = new AdSharedPreferences(context);
            long trackingInterval = adSharedPreferences.getTrackingRequestsInterval();

            // An interval of 0 disables tracking, so nothing is stored.
            if (trackingInterval == 0)
                return;

            // The new request is merged into the stored requests, and the merged result replaces
            // them.
            String updatedRequestsData = RequestsBuilder.buildRequests(
                    adSharedPreferences.getTrackingRequests(), requestData);
            DebugLog.d(tag, "saving tracking requests data into AdSharedPreferences: " + updatedRequestsData);
            adSharedPreferences.setTrackingRequests(updatedRequestsData);

            // A positive interval needs AnalyticsService running to send. A failed start clears
            // its static running flag.
            if (!SDKUtils.isMyServiceRunning() && trackingInterval > 0) {
                try {
                    context.startService(new Intent(context, AnalyticsService.class));
                } catch (IllegalStateException e) {
                    AnalyticsService.resetState();
                    DebugLog.e(tag, "Failed to start AnalyticsService: " + e.getMessage());
                }
            } else if (trackingInterval == -1 && SDKUtils.isOnline(context)) {
                requestsAnalytics.sendRequests(context);
            }
        }
    }
}
