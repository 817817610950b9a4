package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.service.AnalyticsService;
import com.zalnelia.bluestack.tasks.EventsTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class EventSender.
 */
public class EventSender {

	/** The instance. */
	private static EventSender instance = null;

	public static final String TAG = "j";

	/**
	 * Gets the single instance of EventSender.
	 *
	 * @return single instance of EventSender
	 */
	public static EventSender getInstance() {
		// Lazily created singleton. The send thread and the read methods lock on this instance, so
		// every caller must go through getInstance first.
		if (instance == null) {
			instance = new EventSender();
		}
		return instance;
	}

	// no public constructor
	private EventSender() {
	}

	private void logFailure() {
		DebugLog.e(TAG, "Send data did fail");
	}

	private void logSuccess() {
		DebugLog.d(TAG, "Successfully delivered device data to server");
	}

	/**
	 * Builds the payload.
	 *
	 * @return the string
	 */
	private String buildPayload(String trackingEvents, AdSharedPreferences adPreferences, String appName, Context ctx)
			throws JSONException {
		// At most the first two stored events go into "event". sendEvents drops exactly two after
		// a 200 reply, so both counts must stay the same.
		JSONObject eventsToSend = new JSONObject();
		// From shared preferences
		eventsToSend.put("appid", adPreferences.getAppId());
		eventsToSend.put("version", "6.0.7");
		// From App
		eventsToSend.put("appName", appName);
		// From Device
		eventsToSend.put("bundleId", ctx.getPackageName());
		eventsToSend.put("os", "Android");
		eventsToSend.put("osVersion", Build.VERSION.RELEASE);
		eventsToSend.put("ua", SDKUtils.buildUserAgent());
		// Sending advertising Id only when the user has not denied
		// data submission consent
		if (!UtilsCmp.getDecodeConsentStringTCFTrack(ctx)) {
			// The advertising id is added only when the TCF check returns false. The same check
			// controls the "android-id" header in sendEvents.
			eventsToSend.put("deviceId", DependencyProvider.INSTANCE.getAdvertisingIdProvider()
					.getAdvertisingId(ctx));
		}
		eventsToSend.put("locale", ctx.getResources().getConfiguration().locale);

		// Put event data
		DebugLog.d(TAG, "Sending data to server " + eventsToSend);
		// trackingEvents must parse as a JSON array. Otherwise the JSONException reaches
		// sendEvents, which logs a failure and leaves the queue untouched.
		JSONArray eventsArray = new JSONArray(trackingEvents);
		// Send only the first 2 tracked events to the server
		eventsToSend.put("event", takeFirst(eventsArray, 2));
		return eventsToSend.toString();
	}

	/**
	 * Start send task.
	 *
	 * @param em
	 *            the em
	 * @param ctx
	 *            the ctx
	 */
	public void startSendTask(AdRequestLog em, Context ctx) {
		try {
			EventsTask eTask = new EventsTask(instance, em, ctx);
			eTask.start();
		} catch (OutOfMemoryError e) {
			// Log nothing on failure
		} catch (Exception e) {
			// Log nothing on failure
		}
	}

	/**
	 * Sends the stored events on a background thread.
	 *
	 * @param ctx
	 *            the ctx
	 */
	public void sendInBackground(final Context ctx) {
		Thread iThread = new Thread(new Runnable() {
			public void run() {
				// Holding the instance lock runs a send, readEventsInterval and
				// getStoredEventCount one at a time, so the queue is not read while it is being
				// trimmed.
				synchronized (instance) {
					try {
						sendEvents(ctx);
					} catch (OutOfMemoryError e) {
						logFailure();
					} catch (Exception e) {
						logFailure();
					}
				}
			}
		});
		iThread.start();
	}

	/**
	 * Sends the stored events and starts the AnalyticsService if a valid interval exists
	 *
	 * @param ctx
	 *            the ctx
	 */
	public void sendEvents(Context ctx) {
		try {
			final AdSharedPreferences adPreferences = new AdSharedPreferences(ctx);
			String trackingEvents = adPreferences.getTrackingEvents();
			String appId = adPreferences.getAppId();

			// With no app id or no stored events, stop before any network call.
			if (appId == null || appId.isEmpty() || trackingEvents == null || trackingEvents.isEmpty()) {
				logFailure();
				return;
			}

			final String eventRsyncHeader = "Event-Rsync-Interval";

			HashMap headers = new HashMap<String, String>();
			// Sending advertising Id only when the user has not denied
			// data submission consent
			if (!UtilsCmp.getDecodeConsentStringTCFTrack(ctx)) {
				headers.put("android-id", DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(ctx));
			}

			String appName = SDKUtils.getApplicationName(ctx);

			String payload = buildPayload(trackingEvents, adPreferences, appName, ctx);

			// The server's resync interval comes back in the Event-Rsync-Interval header and is
			// stored as the response's expires value.
			HttpResponse response = HttpHelper.httpPost(Constants.WebService.eventUrl(appId), headers, payload, eventRsyncHeader);

			// On any other status the queue stays as is, so the same events are sent again next
			// time.
			if (response.getResponseCode() != Constants.STATUS_CODE_OK) {
				logFailure();
				return;
			}

			// Remove the first two remaining events in queue
			JSONArray eventsArray = new JSONArray(trackingEvents);
			// Removes the two events just sent. For example, five stored events leave three, and
			// one stored event leaves an empty array.
			String trackingEventsToStore = dropFirst(eventsArray, 2).toString();

			adPreferences.setTrackingEvents(trackingEventsToStore);

			// A missing or non-numeric header throws here and is caught below. By then the queue
			// has already been trimmed.
			final long trackingInterval = Long.parseLong(response.getExpires());
			final long currentStoredInterval = adPreferences.getTrackingEventsInterval();

			// Zero is stored as -1: a header of "0" stores -1, and "300" stores 300. Negative
			// values are stored unchanged.
			adPreferences.setTrackingEventsInterval(trackingInterval == 0 ? -1 : trackingInterval);

			if (trackingInterval <= 0) {
				return;
			}

			// Check if service is active in memory
			if (SDKUtils.isMyServiceRunning() && !(currentStoredInterval == -1)) {
				return;
			}

			try {
				ctx.startService(new Intent(ctx, AnalyticsService.class));
				logSuccess();
			} catch (IllegalStateException e) {
				// Reset the service state when it could not be started
				AnalyticsService.resetState();
				DebugLog.e(TAG, "Unable to start analytics: " + e);
				logFailure();
			}
		} catch (Exception e) {
			logFailure();
		}
	}

	/**
	 * Get event rsync interval
	 *
	 * @param ctx
	 *            the ctx
	 * @return the event rsync interval
	 */
	public long readEventsInterval(Context ctx) {
		synchronized (instance) {
			final AdSharedPreferences adPreferences = new AdSharedPreferences(ctx);
			return adPreferences.getTrackingEventsInterval();
		}
	}

	/**
	 * Get number of current stored events
	 *
	 * @return the number of stored events
	 */
	public int getStoredEventCount(Context ctx) {
		synchronized (instance) {
			final AdSharedPreferences adPreferences = new AdSharedPreferences(ctx);
			final String trackingEvents = adPreferences.getTrackingEvents();

			int queueSize = 0;

			if (!trackingEvents.isEmpty()) {
				try {
					JSONArray eventsArray = new JSONArray(trackingEvents);
					queueSize = eventsArray.length();
				} catch (JSONException e) {
					// do nothing
				}
			}

			return queueSize;
		}
	}

	/**
	 * Take the first number of elements of a JSONArray
	 *
	 * @param array
	 * The input array
	 * @param number
	 * The number of elements to keep in the result
	 * @return The result array
	 */
	public JSONArray takeFirst(JSONArray array, int number) {
		// Copies up to `number` leading elements, or fewer if the array is shorter. Any error
		// returns what was copied so far.
		JSONArray result = new JSONArray();
		try {
			for (int i = 0; i < array.length(); i++) {
				if (i < number) {
					DebugLog.d(TAG, array.toString());

					result.put(array.get(i));
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Drop the first number of elements of a JSONArray
	 *
	 * @param array
	 * The input array
	 * @param number
	 * The number of elements to remove from the result
	 * @return The result array
	 */
	public JSONArray dropFirst(JSONArray array, int number) {
		// Keeps elements from index `number` onward. For example, [a,b,c] with 2 gives [c], and a
		// number of 0 or less keeps everything.
		JSONArray result = new JSONArray();
		try {
			for (int i = 0; i < array.length(); i++) {
				if (i > number - 1) {
					result.put(array.get(i));
				}
			}
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}
}
