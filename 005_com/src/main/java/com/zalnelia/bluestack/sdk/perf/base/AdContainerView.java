/*
 * Base RelativeLayout for an ad that keeps its response and, unless told to skip, runs an
 * ImpressionManager on itself from construction. When that manager requests an impression, the
 * view signals the OM handler for itself and then passes the manager to the ImpressionListener.
 * Subclasses call addAdChoiceView after adding their creative, and destroy to detach from the
 * parent and stop tracking.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.nativead.AdChoiceView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;

public abstract class AdContainerView extends RelativeLayout {

    private RequestAdResponse adResponse;
    private ImpressionListener impressionListener;
    private ImpressionManager impressionTracker;

    /**
     * Same as the four-argument constructor with impression tracking switched on.
     */
    public AdContainerView(Context context, RequestAdResponse adResponse, ImpressionListener impressionListener) {
        super(context);
        bindResponse(adResponse, impressionListener, false);
    }

    public AdContainerView(Context context, RequestAdResponse adResponse,
                           ImpressionListener impressionListener,
                           boolean skipImpressionTracking) {
        super(context);
        bindResponse(adResponse, impressionListener, skipImpressionTracking);
    }

    private void bindResponse(RequestAdResponse adResponse, ImpressionListener listener,
                              boolean skipImpressionTracking) {
        this.adResponse = adResponse;

        // When skipping, the listener and tracker stay null, so this class never reports an
        // impression and destroy has no tracker to stop.
        if (!skipImpressionTracking) {
            impressionListener = listener;

            impressionTracker = new ImpressionManager(this, adResponse, createImpressionRequestedListener());

            impressionTracker.start();
        }
    }

    private ImpressionManager.ImpressionRequestedListener createImpressionRequestedListener() {
        return new ImpressionManager.ImpressionRequestedListener() {

            @Override
            public void onImpressionRequested(View view) {
                notifyImpression();
            }
        };
    }

    private void notifyImpression() {
        // The OM signal goes out before the listener runs, and the listener receives the tracker
        // rather than this view.
        OMHandler.getInstance().signalImpressionFor(this);

        if (impressionListener != null) {
            impressionListener.onImpression(impressionTracker);
        }
    }

    public void destroy() {
        if ((this.getParent()) != null && (this.getParent()) instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        if (this.impressionTracker != null) {
            this.impressionTracker.destroy();
            this.impressionTracker = null;
        }
    }

    protected void addAdChoiceView() {
        if (adResponse != null) {
            // The badge is added only when the image URL is non-null and non-empty; its click URL
            // and its placement come from the response.
            if (adResponse.getAdChoiceImageUrl() != null && !adResponse.getAdChoiceImageUrl().isEmpty()) {
                AdChoiceView choiceView = new AdChoiceView(this.getContext(), adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl());
                RelativeLayout.LayoutParams adParams = PerfUtils.createLayoutParams(adResponse.getAdChoicePosition());

                this.addView(choiceView, adParams);
            }
        }
    }

    /**
     * Interface definition for impression listener.
     */
    public interface ImpressionListener {

        public void onImpression(ImpressionManager impressionManager);

    }
}
