/*
 * Shows a video ad by placing a BlurVideoView full-size inside this frame and starting it on the
 * first video URL of the response. BlurVideoView reports playback through the VideoListener
 * callbacks here, which are turned into HtmlAdEventListener events; a click also opens the
 * response's click URL. destroy clears the listener, releases the player and detaches the view.
 */
package com.zalnelia.bluestack.sdk.perf.video;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.view.HtmlAdView;

/**
 * Plays the first video URL of a VIDEO-format response in a BlurVideoView. A click opens the
 * response's click URL.
 */
public class VideoAdView extends FrameLayout implements BlurVideoView.VideoListener {

    private final RequestAdResponse adResponse;
    private HtmlAdView.HtmlAdEventListener listener;
    private BlurVideoView videoView;

    public VideoAdView(Context context, RequestAdResponse adResponse, HtmlAdView.HtmlAdEventListener listener) {
        super(context);
        this.adResponse = adResponse;
        this.listener = listener;
        // The player is built and added before the video check, so the view exists even when an
        // error is reported.
        videoView = new BlurVideoView(context, adResponse.getVideoSettings(), adResponse.getBackground(), adResponse);
        videoView.setVideoListener(this);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The URL array is indexed only when isVideoAd holds; otherwise the listener gets the
        // error from inside the constructor.
        if (adResponse.isVideoAd()) {
            videoView.setMediaData(adResponse.getVideoURLs()[0]);
        } else if (listener != null) {
            listener.onAdError("No video URL in the response");
        }
    }

    @Override
    public void videoPrepared() {
        // Autoplay comes from the response's video settings; onAdLoaded is reported whether or not
        // playback starts.
        if (adResponse.getVideoSettings().getAutoplay()) {
            videoView.play();
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void videoPlay(boolean started) {
        // onAdShown fires only for calls where started is false.
        if (!started && listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void videoPaused() {
    }

    @Override
    public void videoResumed() {
    }

    @Override
    public void videoCompleted() {
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    @Override
    public void videoClicked() {
        String url = adResponse.getUrlClick();
        // A null or empty click URL opens nothing, but the click is still reported to the
        // listener.
        if (url != null && !url.isEmpty()) {
            PerfUtils.openUrl(url, adResponse.getClicktype(), getContext());
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void videoProgress(int progress) {
    }

    @Override
    public void videoError() {
        if (listener != null) {
            listener.onAdError("Video playback failed");
        }
    }

    public void destroy() {
        // The listener is cleared first, so callbacks arriving during or after release report
        // nothing.
        listener = null;
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
