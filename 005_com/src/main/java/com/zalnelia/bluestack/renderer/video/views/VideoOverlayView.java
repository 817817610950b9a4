/*
 * Builds an overlay that sits over a video ad: a mute toggle at the bottom right, a centered
 * replay button, a container holding companion ad views and a fallback image, and a black dim
 * layer whose alpha is animated. Button clicks and companion choices are reported as event strings
 * to every registered VideoEventListener. The fade methods animate only after configureFadeView
 * has run, and updateCompanion can pick a companion view only after setConfig has created them.
 * release removes all children and clears the fields, so later calls mostly fall through their
 * null checks.
 */
package com.zalnelia.bluestack.renderer.video.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.views.CompanionView;
import com.zalnelia.bluestack.renderer.vast.views.CompanionView.CompanionEventListener;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.util.ArrayList;

/**
 * Overlay shown above a video ad: sound and replay buttons, companion ads and a fading dim layer.
 */
public class VideoOverlayView extends RelativeLayout {
    /**
     * Public, and read directly by the click handlers and updateCompanion; each event goes to
     * listeners in the order they were added, and a listener added twice hears it twice.
     */
    public ArrayList<VideoEventListener> listeners = new ArrayList<>();

    public interface VideoEventListener {

        /**
         * Receives one of the event names raised here: mute, unmute or replay from the buttons, or
         * the portrait, landscape or fallback companion event from updateCompanion.
         */
        void onVideoEvent(String eventName);
    }

    private ImageView soundButton;
    private ImageView replayButton;

    private RelativeLayout companionContainer;

    /**
     * Mirrors the icon shown by soundButton; the click handler reads it to choose between mute and
     * unmute, and only those two methods change it.
     */
    private boolean muted = false;

    /**
     * Null before setConfig has run, or when the VAST configuration has no companion for that
     * orientation.
     */
    private CompanionView portraitCompanion;
    private CompanionView landscapeCompanion;
    private VastConfiguration vastConfig;
    private ImageView imageCompanion;
    private View fadeView;
    /**
     * Created once by configureFadeView; while null, the show methods only toggle fadeView
     * visibility and never change its alpha.
     */
    private FadeAnimation fadeAnimation;

    /**
     * Child order sets the stacking: later children draw above earlier ones, so the dim layer
     * covers the sound button and companions while the replay button stays on top.
     */
    public VideoOverlayView(Context context) {
        super(context);
        setupSoundButton(context);
        setupCompanion(context);
        setupFadeView(context);
        setupReplayButton(context);
    }

    private void setupFadeView(Context context) {
        fadeView = new View(context);
        fadeView.setBackgroundColor(Color.BLACK);
        // Starts fully transparent, so the layer stays invisible until configureFadeView sets an
        // alpha or an animation raises it.
        fadeView.setAlpha(0.f);
        addView(fadeView);
    }

    private void setupCompanion(Context context) {
        companionContainer = new RelativeLayout(context);
        companionContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        imageCompanion = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageCompanion.setLayoutParams(layoutParams);
        // Lets the image view keep the bitmap's aspect ratio inside the layout params that
        // updateCompanion sets later.
        imageCompanion.setAdjustViewBounds(true);
        imageCompanion.setVisibility(GONE); // not shown by default
        companionContainer.addView(imageCompanion);

        addView(companionContainer);
    }

    private void setupReplayButton(Context context) {
        replayButton = new ImageView(context);
        replayButton.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        replayButton.setLayoutParams(layoutParams);
        replayButton.setImageResource(R.drawable.video_replay_normal);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are notified before showReplayState hides the button and companions
                // and starts fading the dim layer away.
                for (VideoEventListener listener : listeners) {
                    listener.onVideoEvent("video_audio_event_replay");
                }
                showReplayState();
            }
        });
        addView(replayButton);
    }

    private void setupSoundButton(Context context) {
        soundButton = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButton.setLayoutParams(layoutParams);
        soundButton.setImageResource(R.drawable.video_unmuted);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listeners != null) {
                    // The event names the state being entered: when muted, unmute is announced and
                    // applied, otherwise mute; listeners hear the event before the icon changes.
                    if (muted) {
                        for (VideoEventListener listener : listeners) {
                            listener.onVideoEvent("video_audio_event_unmute");
                        }
                        unmute();
                    } else {
                        for (VideoEventListener listener : listeners) {
                            listener.onVideoEvent("video_audio_event_mute");
                        }
                        mute();
                    }
                }
            }
        });
        addView(soundButton);
    }

    private CompanionView createCompanionView(CompanionAdConfiguration config,
                                              CompanionEventListener companionEventListener) {
        // A missing companion config yields null, leaving the matching field null so
        // updateCompanion skips that orientation's branch.
        if(config == null) return null;

        CompanionView view = new CompanionView(getContext(),
                config, companionEventListener);
        // Companion width and height from the config are treated as dp and converted to pixels for
        // this screen before sizing the view.
        int width = (int) PerfUtils.convertDpToPixel(config.getWidth(), getContext());
        int height = (int) PerfUtils.convertDpToPixel(config.getHeight(), getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        view.setLayoutParams(layoutParams);
        view.setVisibility(GONE); // not shown by default
        // Added after imageCompanion, so a companion view draws above the fallback image in the
        // container.
        companionContainer.addView(view);

        return view;
    }

    public static VideoOverlayView create(Context context) {
        return new VideoOverlayView(context);
    }

    /**
     * Only the fallback image gets this listener; companion views receive the listener passed to
     * setConfig instead.
     */
    public void setFallbackClick(OnClickListener callback) {
        if (imageCompanion != null) {
            imageCompanion.setOnClickListener(callback);
        }
    }

    public void mute() {
        muted = true;

        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_muted);
        }
    }

    public void unmute() {
        muted = false;

        if (soundButton != null) {
            soundButton.setImageResource(R.drawable.video_unmuted);
        }
    }

    /**
     * Hides the replay button and every child of the companion container, the fallback image
     * included, then shows the dim layer and runs the animation that lowers its alpha from
     * maxAlpha to zero over one second.
     */
    public void showReplayState() {
        if (replayButton != null) {
            replayButton.setVisibility(GONE);
        }

        if (companionContainer != null) {
            for (int i = 0; i < companionContainer.getChildCount(); i++) {
                companionContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }

        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null) {
            fadeAnimation.start();
        }
    }

    /**
     * Shows the replay button and fades the dim layer in: FadeAnimation.fadeOut raises alpha from
     * zero to the maxAlpha given to configureFadeView.
     */
    public void showControls() {
        if (replayButton != null) {
            replayButton.setVisibility(VISIBLE);
        }
        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null) {
            fadeAnimation.fadeOut();
        }
    }

    public void showFadeView() {
        if (fadeView != null) {
            fadeView.setVisibility(VISIBLE);
        }
        if (fadeAnimation != null) {
            fadeAnimation.fadeOut();
        }
    }

    public void addListener(VideoEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Raises the dim layer first; if updateCompanion then shows a loaded companion view it hides
     * the layer again, so the dim stays only behind the fallback image.
     */
    public void showCompanion(Bitmap fallbackImage, Bitmap portraitImage, int backgroundColor) {
        showFadeView();
        updateCompanion(fallbackImage, portraitImage, backgroundColor);
    }

    /**
     * Alpha is set to maxAlpha at once. Only the first call creates FadeAnimation, so later calls
     * change layout and current alpha while the animation keeps the first maxAlpha; with 0.6 it
     * runs 0.6 to 0 on start and 0 to 0.6 on fadeOut.
     */
    public void configureFadeView(LayoutParams layoutParams, float maxAlpha) {
        if (fadeView != null) {
            fadeView.setLayoutParams(layoutParams);
            fadeView.setAlpha(maxAlpha);

            if (fadeAnimation == null) {
                fadeAnimation = new FadeAnimation(fadeView, maxAlpha);
            }
        }
    }

    public void setConfig(VastConfiguration config, CompanionEventListener companionEventListener) {
        this.vastConfig = config;
        if (vastConfig != null) {
            // Both companion views are built hidden inside companionContainer and get the same
            // event listener.
            portraitCompanion = this.createCompanionView(vastConfig.getPortraitCompanionAd(), companionEventListener);
            landscapeCompanion = this.createCompanionView(vastConfig.getLandscapeCompanionAd(), companionEventListener);
        }

    }

    /**
     * Orientation is read from the current resources on each call. A companion view is shown only
     * when it matches that orientation and reports isLoaded; otherwise, ORIENTATION_UNDEFINED
     * included, the fallback image is shown on backgroundColor. Each call sends exactly one event
     * naming the branch taken.
     */
    public void updateCompanion(Bitmap fallbackImage, Bitmap portraitImage, int backgroundColor) {
        final int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT
                && portraitCompanion != null && portraitCompanion.isLoaded()) {
            portraitCompanion.setVisibility(VISIBLE);
            // A real companion replaces the dim backdrop, so the layer is hidden rather than left
            // over it.
            if (fadeView != null) {
                fadeView.setVisibility(GONE);
            }
            for (VideoEventListener listener : listeners) {
                listener.onVideoEvent("video_companion_event_portrait");
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && landscapeCompanion != null && landscapeCompanion.isLoaded()) {
            landscapeCompanion.setVisibility(VISIBLE);
            if (fadeView != null) {
                fadeView.setVisibility(GONE);
            }
            for (VideoEventListener listener : listeners) {
                listener.onVideoEvent("video_companion_event_landscape");
            }
        } else {
            if (imageCompanion != null) {
                imageCompanion.setVisibility(VISIBLE);
                imageCompanion.setBackgroundColor(backgroundColor);
            }

            // Defaults to filling the container; replaced below by bitmap pixel sizes when the
            // fallback image sets them.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            // With both bitmaps the portrait image is shown, but the view is pinned to the
            // fallback size only when the two match exactly: 300x250 and 300x250 gives 300x250 px
            // params, while 300x250 and 320x480 keeps match-parent.
            if (portraitImage != null && fallbackImage != null) {
                if (portraitImage.getHeight() == fallbackImage.getHeight() &&
                        portraitImage.getWidth() == fallbackImage.getWidth()) {
                    params.height = fallbackImage.getHeight();
                    params.width = fallbackImage.getWidth();
                }
                if (imageCompanion != null) {
                    imageCompanion.setImageBitmap(portraitImage);
                }
            } else if (fallbackImage != null) {
                params.height = fallbackImage.getHeight();
                params.width = fallbackImage.getWidth();
                if (imageCompanion != null) {
                    imageCompanion.setImageBitmap(fallbackImage);
                }
            } else if (portraitImage != null) {
                if (imageCompanion != null) {
                    imageCompanion.setImageBitmap(portraitImage);
                }
            }
            if (imageCompanion != null) {
                imageCompanion.setLayoutParams(params);
            }
            for (VideoEventListener listener : listeners) {
                listener.onVideoEvent("video_companion_event_fallback");
            }
        }
    }

    /**
     * Returns the config of whichever companion view is visible, checking portrait first; null
     * while only the fallback image or nothing is shown.
     */
    public CompanionAdConfiguration getCompanionConfig() {
        if (vastConfig != null) {
            if (portraitCompanion != null && portraitCompanion.getVisibility() == VISIBLE) {
                return vastConfig.getPortraitCompanionAd();
            } else if (landscapeCompanion != null && landscapeCompanion.getVisibility() == VISIBLE) {
                return vastConfig.getLandscapeCompanionAd();
            }
        }
        return null;
    }

    /**
     * Removes every child and clears listeners so no later event reaches them; fadeAnimation is
     * kept, but its applyTransformation returns early once fadeView is null.
     */
    public void release() {
        this.removeAllViews();
        if (listeners != null) listeners.clear();
        if (soundButton != null) soundButton = null;
        if (replayButton != null) replayButton = null;
        if (companionContainer != null) companionContainer = null;
        if (portraitCompanion != null) portraitCompanion = null;
        if (landscapeCompanion != null) landscapeCompanion = null;
        if (imageCompanion != null) imageCompanion = null;
        if (vastConfig != null) vastConfig = null;
        if (fadeView != null) fadeView = null;
    }

    /**
     * Sets the target's alpha directly rather than through the Transformation, over a fixed 1000
     * ms; fadingOut is set before each run to pick the direction.
     */
    private class FadeAnimation extends Animation {
        private View target;
        private float targetAlpha;
        private boolean fadingOut;

        public FadeAnimation(View target, float maxAlpha) {
            setDuration(1000);
            this.target = target;
            this.targetAlpha = maxAlpha;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Stops touching alpha once release has cleared fadeView, even if a run is still in
            // progress.
            if (VideoOverlayView.this.fadeView == null) return;

            // Not fadingOut: alpha rises in step with interpolatedTime from 0 to targetAlpha;
            // fadingOut: it falls from targetAlpha to 0. With targetAlpha 0.6 at interpolatedTime
            // 0.5, both give 0.3.
            if (!this.fadingOut) {
                target.setAlpha(interpolatedTime * this.targetAlpha);
            } else {
                target.setAlpha(this.targetAlpha - this.targetAlpha * interpolatedTime);
            }
        }

        /**
         * Sets fadingOut, so this run lowers alpha from targetAlpha to zero.
         */
        public void start() {
            this.fadingOut = true;
            target.startAnimation(this);
        }

        /**
         * Clears fadingOut, so this run raises alpha from zero to targetAlpha.
         */
        public void fadeOut() {
            this.fadingOut = false;
            target.startAnimation(this);
        }
    }
}
