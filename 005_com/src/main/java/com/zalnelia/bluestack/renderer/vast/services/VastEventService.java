/*
 * Process-wide singleton that sends VAST tracking pings. trackEvents runs on the caller's thread:
 * it marks each tracker as tracked, expands the macros in its URL and queues a request on one
 * background thread, so pings go out one at a time in the order they were queued. Each request
 * only reads the response code for logging. Failures are logged and not retried.
 */
package com.zalnelia.bluestack.renderer.vast.services;

import android.content.Context;
import android.net.Uri;

import com.zalnelia.bluestack.renderer.vast.config.VastTracker;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.util.DebugLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests VAST tracking URLs in the background, once each, after filling in the VAST macros.
 */
public class VastEventService {
    private static final String TAG = "VastEventService";
    private static VastEventService instance;

    /**
     * A single worker thread keeps pings in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized VastEventService getInstance() {
        if (instance == null) {
            instance = new VastEventService();
        }
        return instance;
    }

    /**
     * Marks each tracker not yet tracked as tracked and requests its URL, with [ERRORCODE],
     * [CONTENTPLAYHEAD], [ASSETURI], [CACHEBUSTING] and [TIMESTAMP] filled in. A null list sends
     * nothing.
     */
    public void trackEvents(List<? extends VastTracker> trackers, VastErrorCode errorCode, int progress,
                            String assetUri, Context context, String userAgent) {
        if (trackers == null) {
            return;
        }
        for (VastTracker tracker : trackers) {
            if (tracker == null || tracker.isTracked()) {
                continue;
            }
            // Marked before the request is queued, so a second call cannot queue the same tracker
            // again while the first request is pending. It also means a failed ping is not
            // retried.
            tracker.setTracked();
            final String url = replaceMacros(tracker.getUrl(), errorCode, progress, assetUri);
            executor.execute(() -> request(url, userAgent));
        }
    }

    static String replaceMacros(String url, VastErrorCode errorCode, int progress, String assetUri) {
        String result = url;
        if (errorCode != null) {
            result = result.replace("[ERRORCODE]", String.valueOf(errorCode.getCode()));
        }
        // Negative progress counts as 0. Example: 3723004 ms is formatted as 01:02:03.004 before
        // encoding.
        long ms = Math.max(progress, 0);
        String playhead = String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, (ms / 60000) % 60,
                (ms / 1000) % 60, ms % 1000);
        // Uri.encode also escapes the colons of the playhead.
        result = result.replace("[CONTENTPLAYHEAD]", Uri.encode(playhead));
        if (assetUri != null) {
            result = result.replace("[ASSETURI]", Uri.encode(assetUri));
        }
        // An eight-digit random number from 10000000 to 99999998, so each URL differs and a cache
        // does not answer the request.
        result = result.replace("[CACHEBUSTING]", String.valueOf(10000000 + (int) (Math.random() * 89999999)));
        // Local time with milliseconds and a numeric zone offset, URL-encoded.
        result = result.replace("[TIMESTAMP]", Uri.encode(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new java.util.Date())));
        return result;
    }

    private void request(String url, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // getResponseCode sends the request and waits for the status. The body is never read.
            DebugLog.d(TAG, "tracking " + url + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            DebugLog.e(TAG, "tracking failed for " + url + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
