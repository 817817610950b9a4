/*
 * Builds one ad view for the response at construction and stretches it over this frame. The VPAID
 * test comes before the plain VAST test because both need isVast(). Each branch sets exactly one
 * of the four view fields, and those fields later tell the shared callbacks and destroy() which
 * child exists. The video, VAST and HTML views report through createListener(), which forwards to
 * the AdListener with a null ad. The VPAID view is handed the AdListener and VPAID listener
 * directly. destroy() drops the listener, tears down the child and detaches this frame from its
 * parent.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidListener;

/**
 * Interstitial content that the renderer does not show: a VPAID response plays in a VpaidAdView,
 * any other VAST response in a VastAdView, a VIDEO response in a VideoAdView and any other (image)
 * response in an HtmlAdView.
 */
public class CompanionAdView extends FrameLayout {

    /**
     * Set to null by destroy(), so callbacks that arrive afterwards are dropped by the null checks
     * in createListener().
     */
    private AdListener adListener;
    private VpaidAdView vpaidView;
    private VideoAdView videoView;
    private VastAdView vastView;
    private HtmlAdView htmlView;

    public CompanionAdView(Context context, RequestAdResponse adResponse, AdListener adListener,
                           ViewabilityListener viewabilityListener, VpaidListener vpaidListener) {
        super(context);
        this.adListener = adListener;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The media file is read only once isVast() holds, so a non-VAST response never calls
        // getVastConfiguration().
        if (adResponse.isVast() && adResponse.getVastConfiguration().getMediaFile().isVpaid()) {
            vpaidView = new VpaidAdView(context, adResponse, viewabilityListener, adListener, vpaidListener);
            addView(vpaidView, params);
        } else if (adResponse.isVast()) {
            vastView = new VastAdView(context, adResponse, createVastListener());
            addView(vastView, params);
        } else if (adResponse.getFormat() == AdFormat.VIDEO) {
            videoView = new VideoAdView(context, adResponse, createListener());
            addView(videoView, params);
        } else {
            htmlView = new HtmlAdView(context, adResponse, viewabilityListener, createListener());
            addView(htmlView, params);
        }
    }

    /**
     * Hands the VAST view's events on as a video's.
     */
    private VastAdView.VastAdEventListener createVastListener() {
        // VAST events reuse the forwarding of the video and HTML views. Only the error differs:
        // VAST reports an Exception and the shared listener takes its message, so an exception
        // without a message reaches the AdListener as a new Exception with a null message.
        HtmlAdView.HtmlAdEventListener listener = createListener();
        return new VastAdView.VastAdEventListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdCompleted() {
                listener.onAdCompleted();
            }

            @Override
            public void onAdError(Exception e) {
                listener.onAdError(e.getMessage());
            }
        };
    }

    /**
     * Only a video reports its start, which starts the close button's countdown; an image has it
     * running from the start.
     */
    private HtmlAdView.HtmlAdEventListener createListener() {
        return new HtmlAdView.HtmlAdEventListener() {
            @Override
            public void onAdLoaded() {
                if (adListener != null) {
                    adListener.onAdLoaded(null);
                }
            }

            @Override
            public void onAdShown() {
                // vastView is tested too because VAST events arrive through this listener. When
                // only htmlView is set, a shown event is never forwarded from here.
                if (adListener != null && (videoView != null || vastView != null)) {
                    adListener.onAdShown();
                }
            }

            @Override
            public void onAdError(String error) {
                if (adListener != null) {
                    adListener.onError(null, new Exception(error));
                }
            }

            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked(null);
                }
            }

            @Override
            public void onAdCompleted() {
                if (adListener != null) {
                    adListener.notfiyAdCompleted(null);
                }
            }
        };
    }

    public void destroy() {
        // Cleared before the children are destroyed, so events that the video, VAST or HTML view
        // raise through createListener() during teardown are dropped.
        adListener = null;
        if (vpaidView != null) {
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
        if (htmlView != null) {
            htmlView.destroy();
            htmlView = null;
        }
        // The instanceof test is false when getParent() is null, so destroy() also works on a
        // frame that was never attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
