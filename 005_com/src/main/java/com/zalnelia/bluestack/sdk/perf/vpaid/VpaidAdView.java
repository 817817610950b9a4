package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.renderer.vast.config.MediaFile;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

import org.json.JSONObject;

/**
 * Plays a VPAID response: a WebView loads the VPAID player page (PerfUtils.loadWebView) and, once
 * it has loaded, the media file's JavaScript is added to that page.
 */
public class VpaidAdView extends FrameLayout implements VpaidCallback {

    private final RequestAdResponse adResponse;
    private final ViewabilityListener viewabilityListener;
    private AdListener adListener;
    private WebView webView;

    public VpaidAdView(Context context, RequestAdResponse adResponse, ViewabilityListener viewabilityListener,
                       AdListener adListener, VpaidListener vpaidListener) {
        super(context);
        this.adResponse = adResponse;
        this.viewabilityListener = viewabilityListener;
        this.adListener = adListener;
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PerfUtils.loadWebView(webView, this);
    }

    @Override
    public void onPlayerLoaded() {
        if (webView == null) {
            return;
        }
        MediaFile mediaFile = adResponse.getVastConfiguration() != null
                ? adResponse.getVastConfiguration().getMediaFile() : null;
        String mediaUrl = mediaFile != null ? mediaFile.getMediaUrl() : null;
        if (mediaUrl == null || mediaUrl.isEmpty()) {
            if (adListener != null) {
                adListener.onError(null, new Exception("VPAID media file has no URL"));
            }
            return;
        }
        // The URL goes in as a JSON string so that quotes in it cannot end the script.
        webView.evaluateJavascript("(function(){var s=document.createElement('script');s.src="
                + JSONObject.quote(mediaUrl) + ";document.body.appendChild(s);})();", null);
        if (viewabilityListener != null) {
            viewabilityListener.onViewVisible(webView);
            viewabilityListener.onViewImpression(webView);
        }
        // Hosts report the load themselves when they add this view; the player's start is told here.
        if (adListener != null) {
            adListener.onAdShownVpaid();
        }
    }

    public void destroy() {
        adListener = null;
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
