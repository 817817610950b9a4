/*
 * Runs as a started, unbound Android service that keeps two separate timer chains going: one
 * flushes stored tracking requests through AnalyticsTracker and the other flushes stored events
 * through EventSender. onStartCommand starts a worker thread. That thread reads both intervals,
 * which are stored in seconds and converted to milliseconds, and starts a timer for each interval
 * that is positive. Each timer task rereads its interval under the service lock, sends when the
 * device is online and something is stored, and then schedules its own next run. The service stops
 * itself once both intervals are zero or below.
 */
package com.zalnelia.bluestack.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.analytics.AnalyticsTracker;
import com.zalnelia.bluestack.util.EventSender;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A [Service] implementation to periodically send the stored tracking requests and events.
 */
public class AnalyticsService extends Service {

    /**
     * Tag for logging
     */
    public static final String TAG = "AnalyticsService";

    /**
     * Milliseconds between request flushes. It stays -1 until the worker first reads it, and any
     * value at or below zero means no request timer runs.
     */
    private long mRequestsSendInterval = -1;

    private long mEventsSendInterval = -1;

    private Runnable mRunnable;

    private Thread mWorker;

    private Timer mRequestsTimer;

    private Timer mEventsTimer;

    /**
     * Static so that callers without a service instance can check it. It is set on each start
     * command and cleared in onDestroy or by resetState.
     */
    private static boolean mIsServiceRuning = false;

    /**
     * Initialize the Runnable method
     */
    private void onStartCommandRunnable() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendEventsRequests();
            }
        };
    }

    private void sendEventsRequests() {
        synchronized (this) {
            // Both intervals are read before either timer starts, so each chain's stop check sees
            // the other chain's current value. For example, a stored interval of 30 becomes 30000
            // ms.
            mRequestsSendInterval = (long) AnalyticsTracker.getInstance().readRequestsInterval(getApplicationContext()) * 1000;
            mEventsSendInterval = (long) EventSender.getInstance().readEventsInterval(getApplicationContext()) * 1000;

            requestsSendInterval();
            eventsSendInterval();
        }
    }

    private void requestsSendInterval() {
        if (mRequestsSendInterval > 0) {
            if (mRequestsTimer != null)
                mRequestsTimer.cancel();
            mRequestsTimer = new Timer();
            scheduleSendRequests();
        }
    }

    private void scheduleSendRequests() {
        try {
            if (mRequestsTimer != null) {
                scheduleSendRequestsTry();
            }
        } catch (final Exception ex) {
            scheduleSendRequestsCatch();
        }

    }

    private void scheduleSendRequestsTry() {
        // Timer.schedule runs the task once after the delay, so repeated sending comes from each
        // run scheduling the next one. Because the interval is reread every time, a changed
        // setting takes effect on the following cycle.
        mRequestsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AnalyticsService.this) {
                    mRequestsSendInterval = (long) AnalyticsTracker.getInstance().readRequestsInterval(getApplicationContext()) * 1000;
                    requestsServiceInterval();
                }
            }
        }, mRequestsSendInterval);
    }

    private void requestsServiceInterval() {
        // A request interval that has dropped to zero or below ends this chain without
        // rescheduling it. The service stops only if the events chain has ended too.
        if (mRequestsSendInterval <= 0) {
            if (mEventsSendInterval <= 0)
                stopSelf();
        } else {
            // When the device is offline or nothing is stored, the send is skipped but the chain
            // still reschedules, so sending resumes on a later cycle that finds both conditions
            // met.
            if (!SDKUtils.isOnline(getApplicationContext()) || AnalyticsTracker.getInstance().getStoredRequestCount(getApplicationContext()) == 0) {
                scheduleSendRequests();
            } else {
                AnalyticsTracker.getInstance().sendInBackground(getApplicationContext());
                scheduleSendRequests();
            }
        }
    }

    /**
     * Reached when schedule throws, for example on a cancelled timer. Persisting 0 turns request
     * tracking off, and RequestTask then returns without storing anything.
     */
    private void scheduleSendRequestsCatch() {
        mRequestsSendInterval = 0;
        new AdSharedPreferences(getApplicationContext()).setTrackingRequestsInterval(mRequestsSendInterval);
        if (mEventsSendInterval <= 0)
            stopSelf();
    }

    private void eventsSendInterval() {
        if (mEventsSendInterval > 0) {
            if (mEventsTimer != null)
                mEventsTimer.cancel();
            mEventsTimer = new Timer();
            scheduleSendEvents();
        }
    }

    private void scheduleSendEvents() {
        try {
            if (mEventsTimer != null) {
                scheduleSendEventsTry();
            }
        } catch (final Exception ex) {
            scheduleSendEventsCatch();
        }

    }

    private void scheduleSendEventsTry() {
        mEventsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AnalyticsService.this) {
                    mEventsSendInterval = (long) EventSender.getInstance().readEventsInterval(getApplicationContext()) * 1000;
                    eventsServiceInterval();
                }
            }
        }, mEventsSendInterval);
    }

    /**
     * Mirrors the request chain for events: it ends when the events interval is zero or below, and
     * it stops the service only when the request interval is also zero or below.
     */
    private void eventsServiceInterval() {
        if (mEventsSendInterval <= 0) {
            if (mRequestsSendInterval <= 0)
                stopSelf();
        } else {
            if (!SDKUtils.isOnline(getApplicationContext()) || EventSender.getInstance().getStoredEventCount(getApplicationContext()) == 0) {
                scheduleSendEvents();
            } else {
                EventSender.getInstance().sendInBackground(getApplicationContext());
                scheduleSendEvents();
            }
        }
    }

    private void scheduleSendEventsCatch() {
        mEventsSendInterval = 0;
        new AdSharedPreferences(getApplicationContext()).setTrackingEventsInterval(mEventsSendInterval);
        if (mRequestsSendInterval <= 0)
            stopSelf();
    }

    public static boolean isServiceRuning() {
        return mIsServiceRuning;
    }

    /**
     * Lets a caller clear the flag after starting this service has failed, so a later attempt is
     * not skipped as though the service were running.
     */
    public static void resetState() {
        mIsServiceRuning = false;
    }

    private void destroyRunnable() {
        if (mRunnable != null) {
            mRunnable = null;
        }
    }

    private void destroyWorker() {
        if (mWorker != null) {
            final Thread temp = mWorker;
            mWorker = null;
            temp.interrupt();
        }
    }

    private void destroyEventsTimer() {
        if (mEventsTimer != null) {
            mEventsTimer.cancel();
            mEventsTimer = null;
        }
    }

    private void destroyRequestsTimer() {
        if (mRequestsTimer != null) {
            mRequestsTimer.cancel();
            mRequestsTimer = null;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        mIsServiceRuning = true;
        //Initialize the Runnable
        onStartCommandRunnable();
        // Each start command spawns a fresh worker. When that worker runs, it cancels any existing
        // timers and replaces them, so repeated starts do not stack up timer chains.
        mWorker = new Thread(mRunnable);
        mWorker.start();
        // START_NOT_STICKY keeps the system from recreating the service after it is killed. It
        // runs again only when something calls startService.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (new Object()) {
            // Clearing the flag lets the next stored request or event start the service again.
            // Cancelling both timers prevents any further flush from running or being scheduled.
            mIsServiceRuning = false;
            destroyRequestsTimer();
            destroyEventsTimer();
            destroyRunnable();
            destroyWorker();
        }
        super.onDestroy();
    }
}
