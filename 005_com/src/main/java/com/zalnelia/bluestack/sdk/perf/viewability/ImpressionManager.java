package com.zalnelia.bluestack.sdk.perf.viewability;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder;
import com.zalnelia.bluestack.renderer.AdCreativeEventSource;
import com.zalnelia.bluestack.renderer.AdEventReceiver;
import com.zalnelia.bluestack.renderer.SourcedRenderer;
import com.zalnelia.bluestack.renderer.SourcedRendererImpl;
import com.zalnelia.bluestack.renderer.ViewableSource;
import com.zalnelia.bluestack.renderer.viewability.ViewabilityCallback;
import com.zalnelia.bluestack.renderer.viewability.ViewabilityResult;
import com.zalnelia.bluestack.renderer.viewability.ViewabilityTracker;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

/**
 * Watches the target view with the response's viewability settings (display defaults when it has
 * none) and requests the impression once, when the view has been viewable long enough. The
 * listener is called on the main thread.
 */
public class ImpressionManager implements AdEventReceiver {

    private final View target;
    private final RequestAdResponse adResponse;
    private ImpressionRequestedListener listener;
    private AdCreativeEventForwarder forwarder;
    private ViewabilityTracker tracker;

    public ImpressionManager(View target, RequestAdResponse adResponse,
                             ImpressionRequestedListener listener) {
        this.target = target;
        this.adResponse = adResponse;
        this.listener = listener;
    }

    public void start() {
        if (tracker != null || target == null) {
            return;
        }
        AdViewabilitySettings settings = adResponse.getViewabilitySettings();
        if (settings == null) {
            settings = ViewabilitySettingsFactory.createForDisplay();
        }
        forwarder = new AdCreativeEventForwarder();
        tracker = new ViewabilityTracker(target, settings, forwarder);
        forwarder.addSubscriber(this);
        forwarder.startForwarding();
        // The tracker starts on this event.
        forwarder.emit(new SourcedRendererImpl(new AdCreativeEventSource(target)));
    }

    /**
     * Measures the visible time for the given seconds, then sends it to the response's
     * viewability URL.
     */
    public void setMaxViewabilityTime(int seconds) {
        if (tracker != null) {
            tracker.startTracking(seconds, new ViewabilityCallback() {
                @Override
                public void onResult(ViewabilityResult result) {
                    adResponse.callViewabilityUrl(result.getVisiblePeriod(), result.getTotalPeriod());
                }
            });
        }
    }

    @Override
    public void onEvent(SourcedRenderer event) {
        if (event instanceof ViewableSource) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onImpressionRequested(target);
                    }
                }
            });
        }
    }

    public void destroy() {
        listener = null;
        if (tracker != null) {
            tracker.dispose();
            tracker = null;
        }
        if (forwarder != null) {
            forwarder.dispose();
            forwarder = null;
        }
    }

    /**
     * Told when the impression of the target view counts.
     */
    public interface ImpressionRequestedListener {

        void onImpressionRequested(View view);
    }
}
