/*
 * Shows one inline banner ad inside a RelativeLayout and reports its lifecycle to an AdListener.
 * The constructor posts renderAd to the main thread, which picks the content by response kind: a
 * VPAID or VAST view, a VideoAdView for non-MRAID video, or an InlineAdRenderer. The renderer
 * reports back through onEvent and addCreativeView. HTML responses skip the parent's impression
 * tracking and are counted through an AdLoader when the renderer reports a viewable event. destroy
 * clears the listener before releasing child views, the loader and the renderer.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.renderer.InlineAdRenderer;
import com.zalnelia.bluestack.renderer.SourcedRendererImpl;
import com.zalnelia.bluestack.renderer.SourcedRenderer;
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeListener;
import com.zalnelia.bluestack.renderer.AdCreativeEventListener;
import com.zalnelia.bluestack.renderer.AdCreativeModel;
import com.zalnelia.bluestack.renderer.ClickEvent;
import com.zalnelia.bluestack.renderer.RenderFailedEvent;
import com.zalnelia.bluestack.renderer.ViewableSource;
import com.zalnelia.bluestack.renderer.om.OmHandlerFactory;
import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.renderer.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdLoader;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.ClickHandler;
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory;
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView;
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdView;
import com.zalnelia.bluestack.util.DebugLog;

/**
 * This class represents a banner Advertising view.
 */
public class BannerAdView extends AdContainerView
        implements AdCreativeListener, AdCreativeEventListener {

    private static final String TAG = "a";

    /**
     * When true, notifyAdLoaded and notifyAdError drop their callbacks; clicks are still reported.
     */
    private boolean suppressCallbacks;
    private MraidAdView mraidView;
    private HtmlAdView htmlView;
    private VastAdView vastView;
    private VpaidAdView vpaidView;
    private VideoAdView videoView;

    private RequestAdResponse adResponse;
    private AdListener adListener;
    private AdLoader adLoader;

    /**
     * Set only when loadRendererAd runs, that is for MRAID responses and for non-VAST responses
     * whose format is not VIDEO; it is the source of the events handled in onEvent.
     */
    private InlineAdRenderer renderer;

    public BannerAdView(Context context, RequestAdResponse adResponse, AdListener adListener,
                        boolean suppressCallbacks, ImpressionListener impressionListener) {
        // isHtmlResponse is static because it is evaluated before the instance exists. A true
        // result tells the parent to skip its own impression tracking; for example, a regular HTML
        // ad is counted through the AdLoader below instead.
        super(context, adResponse, impressionListener, isHtmlResponse(adResponse));

        this.suppressCallbacks = suppressCallbacks;
        this.adListener = adListener;
        this.adResponse = adResponse;

        if (isHtmlResponse(adResponse)) {
            // Only HTML responses get an AdLoader. For other responses it stays null, and
            // onEvent then drops viewable events.
            adLoader = new AdLoader(context, adResponse, new AdPreferences(context), new ImpressionWebView(context));
        }

        try {
            // Posting to the main looper builds the views on the UI thread, and only after the
            // constructor has returned, so every field above is set when renderAd reads it.
            new Handler(context.getMainLooper()).post(this::renderAd);
        } catch (Exception e) {

        }
    }

    private void renderAd() {
        this.setBackgroundColor(adResponse.getBackground());

        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // VAST is tested before MRAID and format, so a VAST response whose format is VIDEO still
        // gets a VAST or VPAID view, not VideoAdView.
        if (adResponse.isVast()) {
            if (adResponse.getVastConfiguration().getMediaFile().isVpaid()) {
                vpaidView = new VpaidAdView(this.getContext(), adResponse, null, adListener, null);
                addView(vpaidView, adParams);
            } else {
                vastView = new VastAdView(this.getContext(), adResponse, createVastListener());
                addView(vastView, adParams);
            }
            // VAST and VPAID report loaded right after the view is added rather than from a view
            // callback; the VAST listener below ignores all of its callbacks.
            notifyAdLoaded();
        } else if (adResponse.isMraid()) {
            loadRendererAd();
        } else {
            // Example: a response that is neither VAST nor MRAID, with format VIDEO, gets
            // VideoAdView, whose callbacks flow through createHtmlListener; any other format goes
            // through the renderer.
            if (adResponse.getFormat() == AdFormat.VIDEO) {
                this.videoView = new VideoAdView(this.getContext(), adResponse, createHtmlListener());
                addView(videoView, adParams);
            } else {
                loadRendererAd();
            }
        }

        // Added after the views created here, so the ad-choice badge draws above them; a creative
        // the renderer supplies later through addCreativeView is added after it.
        addAdChoiceView();
    }

    private void loadRendererAd() {
        AdCreativeModel adCreativeModel =
                AdRendererFactory.createAdCreative(
                        this.getContext(),
                        adResponse,
                        PlacementType.INLINE,
                        new ClickEventWrapper(adResponse),
                        null);

        // The same creative model is handed to both the renderer and its OM view handler, so both
        // work on one creative.
        InlineAdRenderer inlineRenderer =
                new InlineAdRenderer(
                        this.getContext(),
                        adCreativeModel,
                        OmHandlerFactory.createViewHandler(
                                this.getContext(),
                                adResponse.getOmScript(),
                                adCreativeModel,
                                OMHandler.getInstance()));

        this.renderer = inlineRenderer;

        // The event listener is registered before render() so that an event raised from inside
        // render() can reach onEvent; the creative-view listener is attached only once render()
        // has returned.
        this.renderer.addEventListener((AdCreativeEventListener) this);
        this.renderer.render();
        this.renderer.addEventListener((AdCreativeListener) this);
    }

    /**
     * Used only for VideoAdView. Shown and completed are just logged, while loaded, error and
     * click map to the notify methods and so obey their rules on suppressCallbacks.
     */
    private HtmlAdView.HtmlAdEventListener createHtmlListener() {
        return new HtmlAdView.HtmlAdEventListener() {
            @Override
            public void onAdLoaded() {
                BannerAdView.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                DebugLog.d(TAG, "Regular HTML banner Ad shown");
            }

            @Override
            public void onAdError(String error) {
                BannerAdView.this.notifyAdError(error);
            }

            @Override
            public void onAdClicked() {
                BannerAdView.this.notifyAdClicked();
            }

            @Override
            public void onAdCompleted() {
                DebugLog.d(TAG, "Regular HTML banner Ad completed");
            }
        };
    }

    /**
     * Unlike notifyAdLoaded and notifyAdError, this ignores suppressCallbacks, so clicks always
     * reach a non-null listener; the ad argument is null.
     */
    private void notifyAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null && !suppressCallbacks) {
            adListener.onAdLoaded(null);
        }
    }

    private void notifyAdError(String error) {
        if (adListener != null && !suppressCallbacks) {
            adListener.onError(null, new Exception(error));
        }
    }

    private VastAdView.VastAdEventListener createVastListener() {
        return new VastAdView.VastAdEventListener() {
            @Override
            public void onAdError(Exception e) {
            }

            @Override
            public void onAdCompleted() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }
        };
    }

    /**
     * True for regular HTML and MRAID HTML ads; it also decides whether the constructor creates an
     * AdLoader.
     */
    public static boolean isHtmlResponse(RequestAdResponse ad) {
        return ad.isRegularHTMLAd() || ad.isMraidHTMLAd();
    }

    /**
     * Called to destroy the ad
     */
    @Override
    public void destroy() {
        // Clearing the listener first stops callbacks from the views torn down below.
        this.adListener = null;

        // Only the first non-null of these three views is released in this chain; the video and
        // VAST views are checked separately.
        if (this.mraidView != null) {
            this.mraidView.destroy();
            this.mraidView = null;
        } else if (this.htmlView != null) {
            this.htmlView.destroy();
            this.htmlView = null;
        } else if (this.vpaidView != null) {
            this.vpaidView.destroy();
            this.vpaidView = null;
        }

        if (this.videoView != null) {
            this.videoView.destroy();
            this.videoView = null;
        }

        if (this.vastView != null) {
            this.vastView.destroy();
            this.vastView = null;
        }

        if (this.adLoader != null) {
            this.adLoader.destroy();
            this.adLoader = null;
        }

        if (this.renderer != null) {
            this.renderer.destroy();
            this.renderer = null;
        }

        // Runs last: the parent removes this view from its own parent and stops the container's
        // impression tracker.
        super.destroy();
    }

    @Override
    public void addCreativeView(View view) {
        addView(view, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onEvent(SourcedRenderer event) {
        // Events are told apart by type: a SourcedRendererImpl means the creative rendered and
        // counts as loaded, and any unmatched type is only logged.
        if (event instanceof SourcedRendererImpl) {
            notifyAdLoaded();
        } else if (event instanceof RenderFailedEvent) {
            // The failure message is wrapped in a new Exception for the listener and, like load,
            // is subject to suppressCallbacks.
            notifyAdError(((RenderFailedEvent) event).getException().getMessage());
        } else if (event instanceof ViewableSource) {
            if (adLoader != null) {
                adLoader.trackImpression(AdType.BANNER, (ViewableSource) event);
            }
        } else if (event instanceof ClickEvent) {
            // The click URL is opened with the response's click type before the listener hears of
            // the click.
            ClickHandler clickHandler = new ClickHandler(new ClickEventWrapper(adResponse));
            clickHandler.launchUrl(this.getContext(),
                    ((ClickEvent) event).getClickUrl(),
                    adResponse.getClicktype());
            notifyAdClicked();
        } else {
            DebugLog.d(TAG, "Received unknown event: " + event);
        }
    }
}
