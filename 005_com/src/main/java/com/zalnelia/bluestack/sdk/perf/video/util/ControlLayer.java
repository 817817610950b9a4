/*
 * Adapts the renderer's VideoOverlayView to the method names BlurVideoView uses for its controls.
 * Each method forwards to exactly one superclass method, so the behaviour, state and listener
 * handling all live in VideoOverlayView.
 */
package com.zalnelia.bluestack.sdk.perf.video.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.video.views.VideoOverlayView;
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView;

/**
 * The controls over the native video (sound, replay, fade, end card), under the names this
 * BlurVideoView calls them: the renderer's VideoOverlayView does the work.
 */
public class ControlLayer extends VideoOverlayView {

    /**
     * Adds nothing to VideoEventListener; it only gives the listener the name BlurVideoView
     * expects.
     */
    public interface ControlListener extends VideoOverlayView.VideoEventListener {
    }

    public ControlLayer(Context context) {
        super(context);
    }

    public static ControlLayer create(Context context) {
        return new ControlLayer(context);
    }

    public void setControlListener(ControlListener controlListener) {
        addListener(controlListener);
    }

    public void showMutedIcon() {
        mute();
    }

    public void showUnmutedIcon() {
        unmute();
    }

    /**
     * The pause button maps onto the overlay's replay state.
     */
    public void showPauseButton() {
        showReplayState();
    }

    public void showPlayButton() {
        showControls();
    }

    public void showEndCard(Bitmap frame, Bitmap blur, int backgroundColor) {
        showCompanion(frame, blur, backgroundColor);
    }

    public void updateLayout(LayoutParams layoutParams, float opacity) {
        configureFadeView(layoutParams, opacity);
    }

    /**
     * Only the VAST configuration is passed on, with null as the overlay's second argument.
     */
    public void applyVastConfiguration(VastConfiguration vastConfig, VastAdView vastAdView) {
        setConfig(vastConfig, null);
    }
}
