/*
 * Measures how long a view counts as visible and reports it in two ways. It subscribes to an event
 * forwarder; on a SourcedRendererImpl event it unsubscribes and, on the main thread, registers
 * draw and attach listeners so each draw takes a ViewSnapshot. While snapshots meet the settings,
 * a background thread waits until the visible time, summed across interrupted runs, reaches the
 * configured duration, then emits a ViewableSource. Separately, startTracking can schedule
 * reportResults, which sums visible intervals from the snapshot list and passes seconds to the
 * callback; dispose also reports and detaches everything.
 */
package com.zalnelia.bluestack.renderer.viewability;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder;
import com.zalnelia.bluestack.renderer.AdCreativeEventSource;
import com.zalnelia.bluestack.renderer.AdEventReceiver;
import com.zalnelia.bluestack.renderer.SourcedRenderer;
import com.zalnelia.bluestack.renderer.SourcedRendererImpl;
import com.zalnelia.bluestack.renderer.ViewableSource;
import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;
import com.zalnelia.bluestack.util.MainThread;

import java.util.ArrayList;

public class ViewabilityTracker implements AdEventReceiver {
    
    /**
     * Ordered by time; a visible entry's interval runs until the next entry's timestamp, or until
     * the report time for the last one.
     */
    private ArrayList<ViewSnapshot> snapshots = new ArrayList<>();
    private AdViewabilitySettings settings;
    /**
     * Set once the duration is reached; after that no poll thread is started or interrupted by
     * visibility checks.
     */
    private boolean stopped;
    /**
     * Non-null while the view is judged visible and the duration wait is running.
     */
    private Thread pollThread;
    private View view;
    private Handler handler;
    private Runnable endRunnable;
    /**
     * Visible milliseconds banked by earlier interrupted poll runs; added on the main thread and
     * reread by the poll thread, hence volatile.
     */
    private volatile long accumulatedTime;
    private ViewTreeObserver.OnDrawListener drawListener;
    private View.OnAttachStateChangeListener attachListener;
    /**
     * Makes reportResults do its work only once, whether called from the timeout or from dispose.
     */
    private boolean reported;
    private AdCreativeEventForwarder forwarder;
    private ViewabilityCallback callback;

    public ViewabilityTracker(View view, AdViewabilitySettings settings, AdCreativeEventForwarder forwarder) {
        this.view = view;
        this.view.setWillNotDraw(false);
        this.settings = settings;
        this.forwarder = forwarder;
        // Subscribing lets onEvent start tracking when a renderer event arrives.
        this.forwarder.addSubscriber(this);
    }

    private void resume() {
        // Listeners go first, then one check runs at once instead of waiting for the next draw.
        registerListeners();
        checkVisibility();
    }

    private void registerListeners() {
        registerDrawListener();
        registerAttachListener();
    }

    private void registerDrawListener() {
        if (drawListener == null) {
            drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    checkVisibility();
                }
            };
        }
        if (view != null) {
            // Removing before adding keeps a single registration when this runs again, e.g. on
            // every reattach.
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            view.getViewTreeObserver().addOnDrawListener(drawListener);
        }
    }

    private void registerAttachListener() {
        if (attachListener == null) {
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    registerListeners();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Interrupting makes the poll thread bank its elapsed time, so visible time
                    // before the detach still counts.
                    stopPolling();
                }
            };
        }
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            view.addOnAttachStateChangeListener(attachListener);
        }
    }

    private void checkVisibility() {
        if (view == null) {
            return;
        }

        boolean isVisible = evaluateVisibility();
        if (!stopped) {
            if (isVisible && pollThread == null) {
                // Each visible stretch gets its own start time, while the duration applies to the
                // visible time summed across stretches.
                pollThread = new Thread(createPollTask(System.currentTimeMillis(), settings.getDurationMillis()));
                pollThread.start();
            } else if (!isVisible && pollThread != null) {
                // The interrupted thread banks its time; clearing the field lets the next visible
                // check start a fresh thread.
                pollThread.interrupt();
                pollThread = null;
            }
        }
    }

    private boolean evaluateVisibility() {
        // A zero-size or hidden view counts as not visible. It adds a snapshot only when it ends a
        // visible period, so the time it stays hidden is not counted as visible.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.isShown()) {
            if (snapshots.size() > 0 && snapshots.get(snapshots.size() - 1).isVisible()) {
                snapshots.add(new ViewSnapshot(view));
            }
            return false;
        }

        ViewSnapshot current = new ViewSnapshot(view);
        if (snapshots.size() > 0) {
            ViewSnapshot old = snapshots.get(snapshots.size() - 1);
            // An unchanged state is not added and reuses the earlier verdict, so intervals are
            // split only when something changes.
            if (old.isSameAs(current)) {
                return old.isVisible();
            }
        }

        snapshots.add(current);
        return current.meetsSettings(settings);
    }

    private Runnable createPollTask(final long start, final int duration) {
        final Context context = view.getContext();
        return new Runnable() {
            @Override
            public void run() {
                // Waits until the visible time reaches the duration; on interrupt the elapsed time is kept
                try {
                    // Busy-waits without sleeping. E.g. a 1000 ms duration with 600 ms already
                    // banked ends the loop 400 ms after start.
                    while (System.currentTimeMillis() - start + accumulatedTime < duration) {
                        checkInterrupted();
                    }
                    // finishTracking runs on the main thread, and its stopped check lets the
                    // report go out only once.
                    MainThread.runOnMainThread(context, ViewabilityTracker.this::finishTracking);
                } catch (InterruptedException e) {
                    final long elapsed = System.currentTimeMillis() - start;
                    // The addition is posted to the main thread; a running poll thread rereads the
                    // volatile total on every loop pass, so it picks up the addition once it
                    // lands.
                    MainThread.runOnMainThread(context, () -> accumulatedTime += elapsed);
                }
            }

            private void checkInterrupted() throws InterruptedException {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }
        };
    }

    private void finishTracking() {
        if (!stopped) {
            // Set before reporting, so later draws start no new poll thread.
            stopped = true;
            sendReport();
            stopPolling();
        }
    }

    private void sendReport() {
        if (forwarder != null) {
            CachedViewabilityTracker tracker = new CachedViewabilityTracker(this);

            // The emitted source carries a CachedViewabilityTracker built from this tracker, plus
            // the view as event source.
            forwarder.emit(new ViewableSource(tracker, new AdCreativeEventSource(view)));
        }
    }

    private void stopPolling() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    private void scheduleReport(int seconds) {
        // A timeout of 0 means no scheduled report; the runnable runs on the view's main looper.
        if (seconds != 0 && view != null) {
            handler = new Handler(view.getContext().getMainLooper());
            endRunnable = new Runnable() {
                @Override
                public void run() {
                    reportResults();
                }
            };

            if (handler != null) {
                // Int arithmetic, e.g. 30 seconds gives a delay of 30000 ms.
                handler.postDelayed(endRunnable, seconds * 1000);
            }
        }
    }

    private void reportResults() {
        if (!reported) {
            reported = true;
            if (settings != null) {
                long now = System.currentTimeMillis();
                int time = 0;
                // E.g. snapshots at 0 ms (visible), 2000 ms (not visible) and 5000 ms (visible),
                // reported at 6000 ms: 2000 + 1000 = 3000 ms visible and 6000 ms total, giving 3.0
                // and 6.0 seconds.
                for (int i = 0; i < snapshots.size(); i++) {
                    ViewSnapshot p = snapshots.get(i);
                    if (p.isVisible()) {
                        int n = i + 1;
                        if (n < snapshots.size()) {
                            time += snapshots.get(n).getTimestamp() - p.getTimestamp();
                        } else {
                            time += (now - p.getTimestamp());
                        }
                    }
                }

                if (callback != null) {
                    float visiblePeriod = (time / 1000f);
                    // The total runs from the first snapshot, not from startTracking; with no
                    // snapshots both values are 0.
                    long total = snapshots.isEmpty() ? 0 : (now - snapshots.get(0).getTimestamp());
                    ViewabilityResult result = new ViewabilityResult(visiblePeriod, (total / 1000f));
                    callback.onResult(result);
                }
            }

            // The list is cleared even when no callback is set, and since reported stays true,
            // later calls do nothing.
            snapshots.clear();
            if (handler != null) {
                // Removing the pending runnable matters when dispose reports before the timeout
                // fires.
                handler.removeCallbacks(endRunnable);
                handler = null;
                endRunnable = null;
            }
        }
    }
    
    /**
     * Stops waiting, reports results and removes listeners. View and forwarder are dropped, so
     * later visibility checks return early.
     */
    public void dispose() {
        stopPolling();
        // Reports only if the timeout has not already done so.
        reportResults();
        if (drawListener != null && view != null) {
            view.getViewTreeObserver().removeOnDrawListener(drawListener);
            drawListener = null;
        }
        if (attachListener != null && view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }
        if (forwarder != null) {
            forwarder.removeSubscriber(this);
        }
        view = null;
        forwarder = null;
    }

    /**
     * Sets the callback for the viewability result. If the timeout is not 0, the result is
     * reported to the callback once that many seconds have passed.
     *
     * @param timeoutInSeconds Seconds before the result is reported, 0 for no scheduled report.
     */
    public void startTracking(final int timeoutInSeconds, final ViewabilityCallback callback) {
        this.callback = callback;
        scheduleReport(timeoutInSeconds);
    }

    @Override
    public void onEvent(SourcedRenderer event) {
        // Only a SourcedRendererImpl event starts tracking, and unsubscribing means later events
        // are ignored.
        if (event instanceof SourcedRendererImpl) {
            if (forwarder != null) {
                forwarder.removeSubscriber(this);
            }
            if (view != null) {
                // resume touches the view and its observers, so it is run through MainThread.
                MainThread.runOnMainThread(view.getContext(), this::resume);
            }
        }
    }

}
