package com.zalnelia.bluestack.tasks;

import android.content.Context;
import android.content.Intent;

import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.AdRequestLog;
import com.zalnelia.bluestack.util.EventSender;
import com.zalnelia.bluestack.util.SDKUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A [Thread] implementation to save the app event data into the shared preferences
 */
public class EventsTask extends Thread {

    /**
     * The [EventSender] used as lock and to send the stored events
     */
    private EventSender eventsAnalytics;

    /**
     * The [AdRequestLog] to provide the app event data
     */
    private AdRequestLog eventDataBuilder;

    /**
     * The [Context] of the application
     */
    private Context context;

    /**
     * Creates a new instance of [EventsTask]
     *
     * @param eventsAnalytics  The [EventSender] used as lock and to send the stored events
     * @param eventDataBuilder The [AdRequestLog] to provide the app event data
     * @param context          The [Context] of the application
     */
    public EventsTask(EventSender eventsAnalytics, AdRequestLog eventDataBuilder, Context context) {
        this.eventsAnalytics = eventsAnalytics;
        this.eventDataBuilder = eventDataBuilder;
        this.context = context;
    }

    /**
     * Saves the App Event data into the shared preferences
     *
     * @param adSharedPreferences The [AdSharedPreferences] Instance
     */
    private void saveEvents(AdSharedPreferences adSharedPreferences) {
        JSONArray eventObject = new JSONArray();
        eventObject.put(eventDataBuilder.toJson(context));
        adSharedPreferences.setTrackingEvents(eventObject.toString());
    }

    /**
     * Appends the event data into the existing data
     *
     * @param events              The existing app event data
     * @param adSharedPreferences The [AdSharedPreferences] Instance
     */
    private void appendEvent(String events, AdSharedPreferences adSharedPreferences) throws JSONException {
        JSONArray eventObject = new JSONArray(events);
        eventObject.put(eventDataBuilder.toJson(context));
        adSharedPreferences.setTrackingEvents(eventObject.toString());
    }

    /**
     * Stores the event data while holding the [EventSender] lock
     * Starts the [AnalyticsService] if required
     */
    @Override
    public void run() {
        super.run();
        // Holding the sender's monitor serialises this read-append-write with other holders of the
        // same lock, so concurrent events do not overwrite each other.
        synchronized (eventsAnalytics) {
            try {
                final AdSharedPreferences adSharedPreferences = new AdSharedPreferences(context);
                // An interval of 0 disables storing, -1 means send right away, and a positive
                // value leaves sending to AnalyticsService.
                long eventsInterval = adSharedPreferences.getTrackingEventsInterval();
                // nothing is stored when event tracking is disabled
                if (eventsInterval == 0)
                    return;

                final String storedEvents = adSharedPreferences.getTrackingEvents();
                // Empty storage starts a new one-element array. Stored text that does not parse
                // throws JSONException, which the outer catch swallows, so this event is dropped.
                if (!storedEvents.isEmpty()) {
                    appendEvent(storedEvents, adSharedPreferences);
                } else {
                    saveEvents(adSharedPreferences);
                }
                // Only a positive interval needs the service. When the service is already running,
                // its timer sends the stored events.
                if (!SDKUtils.isMyServiceRunning() && eventsInterval > 0) {
                    try {
                        context.startService(new Intent(context, AnalyticsService.class));
                    } catch (IllegalStateException e) {
                        // startService throws IllegalStateException when the app may not start
                        // services, for example from the background on newer Android.
                        AnalyticsService.resetState();
                    }
                } else if (eventsInterval == -1 && SDKUtils.isOnline(context)) {
                    // With -1 there is no service, so the stored events are sent here, but only
                    // while online.
                    eventsAnalytics.sendEvents(context);
                }
            } catch (Exception ex) {
                //ignore
            }
        }
    }
}
