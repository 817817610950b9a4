/*
 * Keeps a lazily created singleton registry of trackers keyed by adapter name, built from the
 * tracking adapters in the dispatcher configuration. initTrackings registers each adapter that is
 * not yet present and acts only on the location adapter name. Any failure, including an empty
 * adapter list, is logged rather than thrown. The last consent value is kept so that newly
 * registered trackers receive it, and setConsent pushes each change to every registered tracker.
 */
package com.zalnelia.bluestack.trackings;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.internal.config.TrackingAdapterConfig;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingsHandler {

    private Map<String, Tracking> trackingsMap = new HashMap<>();

    private static TrackingsHandler instance;

    public static TrackingsHandler getInstance() {
        if (instance == null) {
            instance = new TrackingsHandler();
        }
        return instance;
    }

    private void registerTrackings(List<TrackingAdapterConfig> trackingAdapters, Context context) {

        if (trackingAdapters.isEmpty()) {
            throw new IllegalArgumentException("No dispatcher response is found in AdSharedPreferences.");
        }

        Tracking tracking;

        for (TrackingAdapterConfig adapter : trackingAdapters) {
            // Adapters already in the map are skipped, so calling initTrackings again does not
            // reconfigure or restart them until clear empties the map.
            tracking = trackingsMap.get(adapter.getName());
            if (null != tracking) {
                continue;
            }
            switch (adapter.getName()) {
                case "madvertise-location":
                    addTracking(context, adapter, adapter.getName());
                    break;
                default:
                    break;
            }
            // Ensure consent is set to last known value
            setConsent(consent);

        }
    }

    private void addTracking(Context context, TrackingAdapterConfig trackingAdapter, String keyName) {
        try {
            LocationTracking locationTracking = LocationTracking.create(context.getApplicationContext());
            // The tracker is built on the application context, which configureTracking requires.
            // It is stored even when its configuration failed, because configureTracking returns
            // the instance in every case.
            this.trackingsMap.put("madvertise-location", locationTracking.configureTracking(trackingAdapter));
        } catch (Exception e) {
            // log an error and keep going
            DebugLog.e("TrackingsHandler", e.getMessage());
        }
    }

    public void clear() {
        trackingsMap.clear();
    }

    public void initTrackings(Context context) {

        try {
            registerTrackings(
                    DependencyProvider.INSTANCE.getDispatcherConfig().getTrackingAdapters(), context);
        } catch (Exception exception) {
            DebugLog.w("TrackingsHandler", exception.getMessage());
        }
    }

    /**
     * This is false until setConsent is called, and that value is what registerTrackings passes on
     * to new trackers.
     */
    private boolean consent;

    public void setConsent(boolean consent) {
        this.consent = consent;
        for (Map.Entry<String, Tracking> entry : trackingsMap.entrySet()) {
            entry.getValue().setConsent(consent);
        }
    }

}
