/*
 * Keeps one shared registry of trackings, keyed by dispatcher response type, and switches them all
 * on or off together. load reads the response list from the dispatcher configuration held by
 * DependencyProvider and passes it to processResponses. That method builds a tracking only for the
 * location type, and only when that type has no entry yet. The on/off flag lives in the handler
 * itself, so it outlives clear and any number of load calls.
 */
package com.zalnelia.bluestack.trackings;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.internal.config.DispatcherResponse;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingsHandler {

    private static final String TAG = "TrackingsHandler";

    /**
     * A non-null entry makes every later load skip its type, so each tracking is built once until
     * clear empties the map.
     */
    private Map<String, Trackable> trackings = new HashMap<>();
    private boolean enabled;

    private static TrackingsHandler instance;

    public static TrackingsHandler getInstance() {

        if (instance == null) {

            instance = new TrackingsHandler();

        }

        return instance;
    }

    /**
     * Builds the trackings described by the dispatcher configuration and applies the current
     * state set with {@link #setEnabled(boolean)} to them.
     * @param ctx the application {@link Context}
     */
    public void load(Context ctx) {

        try {

            List<DispatcherResponse> dispatcherResponses = DependencyProvider.INSTANCE.getDispatcherConfig().getResponses();
            processResponses(dispatcherResponses, ctx);

        } catch (Exception e) {

            DebugLog.w(TAG, e.getMessage());

        }

    }

    private void processResponses(List<DispatcherResponse> responses, Context ctx) {

        // An empty list throws here and a null list fails on isEmpty. Both end in the warning
        // logged by load, and the existing trackings stay unchanged.
        if (!responses.isEmpty()) {

            for (DispatcherResponse dispatcherResponse : responses) {

                if (trackings.get(dispatcherResponse.getType()) != null) {

                    continue;

                }

                switch (dispatcherResponse.getType()) {
                    case "madvertise-location":
                        storeLocation(ctx, dispatcherResponse, dispatcherResponse.getType());
                        break;

                }

                // Re-applies the stored flag to every entry after each response, so a tracking
                // that was just built starts in the state last passed to setEnabled.
                setEnabled(enabled);

            }

        } else {

            throw new IllegalArgumentException("No dispatcher response is found in AdSharedPreferences.");

        }

    }

    private void storeLocation(Context ctx, DispatcherResponse dispatcherResponse, String adType) {

        try{

            LocationTracking locationTracking = LocationTracking.getInstance(ctx.getApplicationContext());
            trackings.put(
                    "madvertise-location",
                    locationTracking.build(dispatcherResponse)
            );

        } catch (Exception e) {

            // On failure the map gets no entry for this type, so the next load tries to build it
            // again.
            DebugLog.e(TAG, e.getMessage());

        }

    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        for (Map.Entry<String, Trackable> entry : trackings.entrySet()) {

            entry.getValue().setEnabled(enabled);

        }

    }

    public void clear() {

        // The enabled flag is kept, so trackings rebuilt by the next load take the last state that
        // was set.
        trackings.clear();

    }

}
