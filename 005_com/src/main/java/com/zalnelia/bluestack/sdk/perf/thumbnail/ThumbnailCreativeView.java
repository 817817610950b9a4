/*
 * Builds the child view for one ad response when it is constructed, and routes that child's events
 * to a single AdListener. VAST responses with VPAID media get a VpaidAdView, and other VAST
 * responses get a VastAdView. Non-VAST MRAID gets an MraidAdView, and the non-VAST video format
 * gets a VideoAdView. Everything else gets an HtmlAdView. Load and error events go through
 * notifyLoaded and notifyError, which stay silent when suppressErrors is set. Clicks go through
 * notifyClicked, which does not check that flag. destroy drops the listener, then destroys the
 * child.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdView;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;

public class ThumbnailCreativeView extends AdContainerView {

    /**
     * Set to null in destroy, so child events that arrive afterwards go nowhere.
     */
    private AdListener adListener;
    private RequestAdResponse adResponse;
    private boolean suppressErrors;
    private MraidAdView mraidView;
    private HtmlAdView htmlView;
    private VastAdView vastView;
    private VideoAdView videoView;
    private VpaidAdView vpaidView;
    /**
     * These values are passed only to VastAdView.
     */
    private int width, height, marginX, marginY, position;

    public ThumbnailCreativeView(Context context, RequestAdResponse adResponse, AdListener adListener, boolean suppressErrors, ImpressionListener impressionListener, int width, int height, int position, int marginX, int marginY) {
        super(context, adResponse, impressionListener);
        this.suppressErrors = suppressErrors;
        this.adListener = adListener;
        this.adResponse = adResponse;
        this.width = width;
        this.height = height;
        this.position = position;
        this.marginX = marginX;
        this.marginY = marginY;
        buildContent();
    }

    private void buildContent() {
        setBackgroundColor(adResponse.getBackground());
        RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // VAST is checked first, so a response that is both VAST and MRAID takes the VAST branch.
        if (!adResponse.isVast()) {
            if (adResponse.isMraid()) {
                mraidView = new MraidAdView(getContext(), adResponse,
                        createViewabilityListener(1),
                        createMraidListener(),
                        PlacementType.INLINE);
                addView(mraidView, adViewLayout);
            } else if (adResponse.getFormat() == AdFormat.VIDEO){
                videoView = new VideoAdView(getContext(), adResponse, createHtmlListener());
                addView(videoView, adViewLayout);
            } else {
                htmlView = new HtmlAdView(getContext(), adResponse,
                        createViewabilityListener(2),
                        createHtmlListener());
                addView(htmlView,
                        adViewLayout);
            }
        } else {
            if (adResponse.getVastConfiguration().getMediaFile().isVpaid()) {
                // The VPAID view receives adListener directly, so its events bypass the notify
                // methods and the suppressErrors check.
                vpaidView = new VpaidAdView(getContext(), adResponse,
                        null, adListener, null);
                addView(vpaidView, adViewLayout);
            } else {
                vastView = new VastAdView(getContext(), adResponse, createVastListener(),
                        false, true, width, height, position, marginX, marginY);
                addView(vastView, adViewLayout);
            }
            // Both VAST kinds report loaded as soon as they are added. The VAST listener ignores
            // its own onAdLoaded, so a second report does not reach adListener.
            notifyLoaded();
        }
        // The ad choice view is added after the creative, whatever the creative type.
        addAdChoiceView();
    }

    // viewabilityType is 1 for the MRAID view, 2 for the HTML view
    private ViewabilityListener createViewabilityListener(final int viewabilityType) {
        return new ViewabilityListener() {

            @Override
            public void onViewVisible(View view) {
            }

            @Override
            public void onViewImpression(View view) {
                // Any value other than 1 takes the HTML branch. An impression is signalled only
                // while the matching view field is non-null, and destroy clears those fields.
                if (viewabilityType == 1) {
                    if (mraidView != null) {
                        OMHandler.getInstance().signalImpressionFor(view);
                    }
                } else {
                    if (htmlView != null) {
                        OMHandler.getInstance().signalImpressionFor(view);
                    }
                }
            }
        };
    }

    /**
     * Shared by the video and HTML views. Shown and completed events are ignored.
     */
    private HtmlAdView.HtmlAdEventListener createHtmlListener() {
        return new HtmlAdView.HtmlAdEventListener() {

            @Override
            public void onAdShown() {
                // ignore
            }

            @Override
            public void onAdError(String error) {
                notifyError(error);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdCompleted() {
                // ignore
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }
        };
    }


    private MraidAdView.MraidListener createMraidListener() {
        return new MraidAdView.MraidListener() {

            @Override
            public void onAdError(String error) {
                notifyError(error);
            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            // Expand and resize reach here as clicks.
            @Override
            public void onAdClicked() {
                notifyClicked();
            }
        };
    }

    /**
     * Clicks are forwarded even when suppressErrors is set. The Ad argument is null, and
     * ThumbnailAdView's listener ignores it.
     */
    private void notifyClicked() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private void notifyLoaded() {
        if (adListener != null && !suppressErrors) {
            adListener.onAdLoaded(null);
        }
    }

    private void notifyError(String error) {
        if (adListener != null && !suppressErrors) {
            // The child's error string is wrapped in a plain Exception.
            adListener.onError(null, new Exception(error));
        }
    }

    /**
     * Only errors are forwarded from the VAST view. Clicks, shown, completed and loaded are
     * dropped.
     */
    private VastAdView.VastAdEventListener createVastListener() {
        return new VastAdView.VastAdEventListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdError(Exception e) {
                notifyError(e.getMessage());
            }

            @Override
            public void onAdCompleted() {
                // Ignore
            }

            @Override
            public void onAdLoaded() {
                // Ignore
            }
        };
    }

    @Override
    public void destroy() {
        // The listener is cleared before the children are destroyed, so events raised during
        // teardown are not reported.
        adListener = null;
        // buildContent sets exactly one of the view fields, so the else-if chain and the separate
        // checks together reach whichever one exists.
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        } else if (htmlView != null) {
            htmlView.destroy();
            htmlView = null;
        } else if (vpaidView != null) {
            vpaidView.destroy();
            vpaidView = null;
        }
        if (videoView != null) {
            videoView.destroy();
            videoView = null;
        }
        if (vastView != null) {
            vastView.destroy();
            vastView = null;
        }
        super.destroy();
    }

}
