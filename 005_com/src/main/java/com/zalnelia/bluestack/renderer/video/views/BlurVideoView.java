/*
 * A RelativeLayout that plays a video through ExoPlayer on a TextureView, stacking a cover image,
 * a dimming overlay, the texture, a click layer, a spinner, a control overlay and an optional
 * close button. After construction, setMediaData wires everything up: it builds a player when none
 * was passed in, applies the audio mode, routes player state changes to onPrepared and
 * onCompleted, starts a once-per-second buffer poll and binds the texture surface once it exists.
 * play, pause and window-focus changes update the paused, playing and mediaPrepared flags, which
 * decide which VideoListener callback fires. Audio focus and the mute controls keep the volume
 * field in step with the player. release stops playback and nulls the player, handler and child
 * views.
 */
package com.zalnelia.bluestack.renderer.video.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.views.CompanionView.CompanionEventListener;
import com.zalnelia.bluestack.renderer.video.models.VideoSettings;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.view.CloseButton;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.MainThread;
import com.zalnelia.bluestack.util.TaskScheduler;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusController;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusControllerFactory;

public class BlurVideoView extends RelativeLayout {
    private TextureView textureView;
    private CloseButton closeButton;
    private ProgressBar progressBar;
    private View blackOverlay;
    private ImageView coverImage;
    private VideoListener videoListener;
    private FrameLayout clickLayer;
    private Bitmap frameBitmap;
    private Bitmap blurBitmap;
    private ExoPlayer player;
    private VideoSettings settings;
    private int backgroundColor = Color.BLACK;
    private AudioManager audioManager;
    /**
     * Lets scheduleVideoLayout register at most one global-layout listener at a time; the listener
     * clears it after it runs.
     */
    boolean layoutPending = false;
    private Bitmap coverPlaceholder;
    private VideoOverlayView controlLayer;
    /**
     * Set by play(), not by the player's ready state; it gates auto-resume when the surface
     * appears or the window gains focus, and auto-pause when the surface is destroyed.
     */
    private boolean mediaPrepared;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 50 ms on the main looper until stopProgressUpdates removes it, but
     * reports a position only while the player is actually playing.
     */
    private Runnable progressTask = new Runnable() {
        public void run() {
            if (videoListener != null && player != null && player.isPlaying()) {
                videoListener.videoProgress((int)player.getCurrentPosition());

            }
            handler.postDelayed(this, 50);
        }
    };
    private boolean paused;
    private boolean playing;
    /**
     * Mirrors the player volume as 0 or 1; savedVolume holds the level captured at focus loss so
     * that focus gain can restore it.
     */
    private float volume;
    private float savedVolume;
    private VideoInfoListener videoInfoListener;
    /**
     * Together with bufferEnded, makes videoBufferStart and videoBufferEnd fire once per cycle:
     * play sets started and clears ended, and onBufferProgress does the reverse at 100%.
     */
    private boolean bufferingStarted = false;
    private boolean bufferEnded = false;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioFocusController audioFocusController;
    /**
     * Becomes true on the first STATE_READY, so onPrepared runs once, and it allows stopPlayback
     * to call stop.
     */
    private boolean ready = false;
    private String logTag = "BlurVideoView";
    private TaskScheduler repeatTimer;
    private boolean windowFocused = true;

    /**
     * Leaves the player null, so setMediaData builds one from the URL.
     */
    public BlurVideoView(Context context,
                         VideoSettings settings,
                         int backgroundColor,
                         Integer layoutBackgroundColor,
                         final com.zalnelia.bluestack.renderer.CloseButton closeConfig) {
        super(context);
        setKeepScreenOn(true);
        this.settings = settings;
        this.backgroundColor = backgroundColor;
        initViews(context, layoutBackgroundColor, closeConfig);
    }

    /**
     * With a caller-supplied player, setMediaData adds no media item; it only applies audio,
     * attaches listeners and prepares the player.
     */
    public BlurVideoView(Context context,
                         VideoSettings settings,
                         int backgroundColor,
                         @Nullable ExoPlayer player,
                         Integer layoutBackgroundColor,
                         final com.zalnelia.bluestack.renderer.CloseButton closeConfig) {
        super(context);
        setKeepScreenOn(true);
        this.settings = settings;
        this.backgroundColor = backgroundColor;
        this.player = player;
        initViews(context, layoutBackgroundColor, closeConfig);
    }

    /**
     * addView order sets the z-order, with later children drawn above earlier ones, so the
     * controls and close button sit over the click layer, which sits over the video. The close
     * button stays hidden until onPrepared, and tapping it calls release.
     */
    private void initViews(Context context,
                           Integer layoutBackgroundColor,
                           final com.zalnelia.bluestack.renderer.CloseButton closeConfig) {
        setupAudioManager(context);
        setupTextureView(context);
        setupControlLayer(context);
        blackOverlay = new View(context);
        blackOverlay.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blackOverlay.setBackgroundColor(Color.BLACK);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        LayoutParams progressBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        progressBar.setVisibility(View.GONE);

        addView(coverImage);
        addView(blackOverlay);
        addView(textureView);
        addView(clickLayer);
        addView(progressBar);
        addView(controlLayer);

        if (closeConfig != null) {
            closeButton = new CloseButton(getContext(), closeConfig.getCloseImageUrl());
            closeButton.setOnClickListener(v -> release());
            closeButton.setVisibility(GONE);
            addView(closeButton, PerfUtils.createLayoutParams(closeConfig.getClosePosition()));
        }
        if (layoutBackgroundColor != null) {
            setBackgroundColor(layoutBackgroundColor);
        }
    }

    // Mutes the player on audio focus loss and restores the saved volume on focus gain
    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (player == null) return;
                switch (focusChange) {
                    // Permanent and transient loss are treated the same. The info listener hears 0
                    // only if sound was on, and the current level is stashed in savedVolume before
                    // volume drops to 0.
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        player.setVolume(0f);
                        if (videoInfoListener != null && volume != 0) {
                            videoInfoListener.volumeChange(0);
                        }
                        if (controlLayer != null) {
                            controlLayer.mute();
                        }
                        savedVolume = volume;
                        volume = 0;
                        break;
                    // Restores the pre-loss level and syncs the mute icon; if sound was already
                    // off before the loss, the player stays at 0 and the listener is not told.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        player.setVolume(savedVolume);
                        if (videoInfoListener != null && savedVolume != 0) {
                            videoInfoListener.volumeChange(1);
                        }
                        if (controlLayer != null) {
                            if (savedVolume == 0) {
                                controlLayer.mute();
                            } else {
                                controlLayer.unmute();
                            }
                        }
                        volume = savedVolume;
                        break;
                }
            }
        };
        // Attaching the listener here routes the controller's focus changes into the switch above.
        audioFocusController = AudioFocusControllerFactory.create(audioManager);
        audioFocusController.setFocusListener(focusListener);
    }


    private void setupControlLayer(Context context) {
        controlLayer = VideoOverlayView.create(context);
        controlLayer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Events arrive as string ids from the overlay. Replay rewinds to 0 only after playback
        // has ended and otherwise resumes in place. Unmute requests audio focus and mute abandons
        // it, so focus is held only while sound is on.
        controlLayer.addListener(event -> {
            if (player == null) return;
            switch (event) {
                case "video_audio_event_replay":
                    if (player.getPlaybackState() == Player.STATE_ENDED) {
                        player.seekTo(0);
                    }
                    play();
                    break;
                case "video_audio_event_unmute":
                    volume = 1.f;
                    player.setVolume(1f);
                    requestAudioFocus();
                    if (videoInfoListener != null) {
                        videoInfoListener.volumeChange(1);
                    }
                    break;
                case "video_audio_event_mute":
                    volume = 0;
                    player.setVolume(0f);
                    abandonAudioFocus();
                    if (videoInfoListener != null) {
                        videoInfoListener.volumeChange(0);
                    }
                    break;
            }
        });
        // Clicks the overlay does not handle are forwarded as videoClicked, the same as taps on
        // the click layer.
        controlLayer.setFallbackClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTextureView(Context context) {
        textureView = new TextureView(context);
        // Width starts as WRAP_CONTENT until updateVideoSize sets the fitted size. The click layer
        // receives this same LayoutParams instance, so those size changes also land in its params.
        LayoutParams textureViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textureViewParams.addRule(CENTER_IN_PARENT);
        textureView.setLayoutParams(textureViewParams);
        textureView.setId(R.id.blurClickMaskId);

        clickLayer = new FrameLayout(context);
        clickLayer.setLayoutParams(textureViewParams);
        clickLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }

    public interface VideoListener {
        void videoPlay(boolean replay);
        void videoCompleted();
        void videoClicked();
        void videoPaused();
        void videoResumed();
        void videoPrepared();
        void videoProgress(int time);
        void onError(Exception exception);
    }

    public interface VideoInfoListener {
        void videoBufferStart();
        void videoBufferEnd();
        void volumeChange(float newVolume);

    }

    /**
     * "auto" follows the ring stream: a ring volume of 0 mutes, and anything else gives full
     * volume. An unrecognised mode string leaves both volume and player untouched. The player must
     * already exist, which setMediaData ensures before calling this.
     */
    private void applyAudioSetting() {
        switch(settings.getAudio()) {
            case "auto":
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    if (controlLayer != null) {
                        controlLayer.mute();
                    }
                    volume = 0;
                    player.setVolume(0f);
                } else {
                    if (controlLayer != null) {
                        controlLayer.unmute();
                    }
                    volume = 1.f;
                    player.setVolume(1.f);
                }
                break;
            case "muted":
                if (controlLayer != null) {
                    controlLayer.mute();
                }
                volume = 0;
                player.setVolume(0f);
                break;
            case "on":
                if (controlLayer != null) {
                    controlLayer.unmute();
                }
                volume = 1.f;
                player.setVolume(1.f);
        }
    }

    /**
     * Runs once, on the first ready state. Autoplay shows the replay state and otherwise the play
     * controls, and the close button appears only once media is ready.
     */
    private void onPrepared() {
        updateVideoSize();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        ready = true;

        if (settings.isAutoplay()) {
            controlLayer.showReplayState();
        } else {
            controlLayer.showControls();
        }

        if (closeButton != null) {
            closeButton.setVisibility(VISIBLE);
        }
        if (videoListener != null) {
            videoListener.videoPrepared();
        }

    }

    /**
     * Snapshots the last rendered frame from the texture and passes it, together with the cover
     * placeholder when that bitmap is not recycled, to the overlay's companion display. Clearing
     * playing lets the next play() go through instead of returning early.
     */
    private void onCompleted() {
        if (controlLayer != null) {
            Bitmap frame = textureView != null ? textureView.getBitmap() : null;
            Bitmap placeholder = coverPlaceholder != null && !coverPlaceholder.isRecycled() ? coverPlaceholder : null;
            controlLayer.showCompanion(frame, placeholder, backgroundColor);
        }
        playing = false;
        if (videoListener != null) {
            videoListener.videoCompleted();
        }
        abandonAudioFocus();
    }

    /**
     * Fires only when the buffer reaches exactly 100 (99 does nothing), only once per cycle, and
     * only when an info listener is set. The poll timer is cancelled at that point, so without a
     * listener it keeps polling until release.
     */
    private void onBufferProgress(int percent) {
        if (!bufferEnded && percent == 100 && videoInfoListener != null) {
            videoInfoListener.videoBufferEnd();
            bufferEnded = true;
            bufferingStarted = false;
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
        }
    }

    /**
     * Defers updateVideoSize to the next global layout pass; the listener removes itself after one
     * run.
     */
    private void scheduleVideoLayout() {
        if (layoutPending) {
            return;
        }
        layoutPending = true;
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto == null) {
            return;
        }
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateVideoSize();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutPending = false;
            }
        });
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio. For example, a 1080x1920 view
     * and a 1280x720 video give scale = min(0.84375, 2.667) = 0.84375, so the texture becomes
     * 1080x607. If any dimension is still 0, the work is retried after the next layout pass.
     */
    private void updateVideoSize() {
        float videoWidth = 0;
        float videoHeight = 0;
        if (player != null) {
            videoWidth = player.getVideoFormat() != null ? player.getVideoFormat().width : 0;
            videoHeight = player.getVideoFormat() != null ? player.getVideoFormat().height : 0;
        }

        if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0) {
            scheduleVideoLayout();
            return;
        }

        float scale = Math.min(getWidth() / videoWidth, getHeight() / videoHeight);
        if (0 == scale) {
            return;
        }
        RelativeLayout.LayoutParams textureViewParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        textureViewParams.width = (int) (videoWidth * scale);
        textureViewParams.height = (int) (videoHeight * scale);
        textureView.setLayoutParams(textureViewParams);

        // The overlay's fade view is sized from the same params so it covers exactly the video
        // area.
        controlLayer.configureFadeView(textureViewParams, settings.getOpacity());
    }

    private void requestAudioFocus() {
        if (audioFocusController != null) audioFocusController.requestFocus();
    }

    private void abandonAudioFocus() {
        if (audioFocusController != null) audioFocusController.abandonFocus();
    }

    @Nullable
    public ExoPlayer getExoPlayer() {
        return player;
    }

    public void setExoPlayer(@Nullable final ExoPlayer player) {
        this.player = player;
    }

    /**
     * The spinner stays visible until onPrepared hides it. The ready guard in the listener stops
     * later STATE_READY transitions, such as after rebuffering, from running onPrepared again.
     */
    public void setMediaData(String mediaUrl) {
        progressBar.setVisibility(View.VISIBLE);
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.addMediaItem(MediaItem.fromUri(mediaUrl));
        }
        applyAudioSetting();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (!ready && playbackState == Player.STATE_READY) {
                    onPrepared();
                } else if (playbackState == Player.STATE_ENDED) {
                    onCompleted();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (videoListener != null) {
                    videoListener.onError(error);
                }
                DebugLog.e(logTag, "Player error: " + error.getMessage());
            }
        });
        repeatTimer = TaskScheduler.create();
        // Each tick hands off to the main thread before reading the player and checks again for
        // null there, because release may have cleared the player in the meantime.
        repeatTimer.scheduleRepeating(1000, 1000, () -> {
            if (player != null) {
                MainThread.runOnMainThread(getContext(), () -> {
                    if (player != null) {
                        onBufferProgress(player.getBufferedPercentage());
                    }
                });
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Clearing the surface before setting the new one rebinds output to this texture.
                // Playback resumes only if play() was already called. With blur on, the overlay
                // alpha comes from the opacity setting; otherwise an opaque overlay in the
                // background colour covers the cover image.
                player.setVideoSurface(null);
                player.setVideoSurface(new Surface(surfaceTexture));
                if (mediaPrepared) {
                    play();
                }
                if (settings.isBlur()) {
                    blackOverlay.setAlpha(settings.getOpacity());
                } else {
                    blackOverlay.setBackgroundColor(backgroundColor);
                    blackOverlay.setAlpha(1);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (player == null) return;
                if (mediaPrepared) {
                    player.setVideoSurface(null);
                    player.setVideoSurface(new Surface(surfaceTexture));
                }
            }

            // Pauses only once play() has been called. Returning false tells TextureView not to
            // release the SurfaceTexture itself.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mediaPrepared) {
                    pause();
                }
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
        });
        // Starts loading; reaching STATE_READY later triggers onPrepared.
        player.prepare();
    }

    /**
     * Focus changes only resume or pause a video that play() has already started, so a video that
     * was never started does not begin on focus gain.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (hasFocus) {
            if (mediaPrepared) {
                play();
            }
        } else {
            if (mediaPrepared) {
                pause();
            }
        }
    }

    /**
     * Begin updating the current media progress.
     */
    public void startProgressUpdates() {
        if (handler == null || progressTask == null) {
            // The view was destroyed, cannot continue updating progress
            return;
        }
        handler.post(progressTask);
    }

    /**
     * Stop updating the current media progress.
     */
    public void stopProgressUpdates() {
        if (handler == null || progressTask == null) {
            // The view was destroyed, cannot continue updating progress
            return;
        }
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        scheduleVideoLayout();
    }

    /**
     * stopPlayback must run before the player is nulled, because it calls stop on it. Nulling the
     * handler and task afterwards turns later progress start and stop calls into no-ops, and owned
     * bitmaps are recycled unless already recycled.
     */
    public void release() {
        controlLayer.release();

        stopPlayback();

        progressTask = null;
        handler = null;
        if (player != null) {
            player.release();
        }
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
        repeatTimer = null;
        player = null;
        videoListener = null;
        removeAllViews();
        textureView = null;
        coverImage = null;
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        frameBitmap = null;
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        blurBitmap = null;
        closeButton = null;
        progressBar = null;
        blackOverlay = null;
        clickLayer = null;
        audioManager = null;
        if (audioFocusController != null) {
            audioFocusController.destroy();
            audioFocusController = null;
        }
        focusListener = null;
    }

    /**
     * Returns at once while playing. Because of that check, playing is always false when videoPlay
     * is reached, so it always receives false. The paused flag picks videoResumed over videoPlay.
     */
    public void play() {
        if (playing) {
            return;
        }
        // Focus is requested only when sound is on, matching the mute and unmute handling.
        if (volume > 0) {
            requestAudioFocus();
        }
        controlLayer.showReplayState();
        updateVideoSize();
        mediaPrepared = true;

        if (player != null) {
            player.play();
            startProgressUpdates();
            if (!bufferingStarted && videoInfoListener != null) {
                videoInfoListener.videoBufferStart();
                bufferingStarted = true;
                bufferEnded = false;
            }
        }
        if (paused) {
            if (videoListener != null) {
                videoListener.videoResumed();
            }
        } else {
            if (videoListener != null) {
                videoListener.videoPlay(playing);
            }
        }
        paused = false;
        playing = true;

    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Calls stop only after the first ready state, and logs and swallows any exception from it.
     * Progress updates and audio focus are released in every case.
     */
    public void stopPlayback() {
        if (ready && player != null) {
            try {
                player.stop();
            } catch(Exception e) {
                DebugLog.d(logTag,"Exception" + e.getMessage());
            }
        }
        stopProgressUpdates();

        abandonAudioFocus();
    }

    /**
     * Notifies the listener and stops progress even if the video was already paused.
     */
    public void pause() {
        paused = true;
        playing = false;
        if (player != null) {
            player.pause();
        }
        if (videoListener != null) {
            videoListener.videoPaused();
        }
        stopProgressUpdates();
    }

    /**
     * Gets the media playback position or 0 if this operation
     * is not allowed in the current state.
     *
     * @return The current position or 0.
     */
    public int getMediaProgress() {
        if (player != null) {
            return (int)player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Gets the duration of the file, or -1 if no media data was set.
     *
     * @return The duration or -1.
     */
    public int getMediaDuration() {
        if (player != null) {
            return (int)player.getDuration();
        }
        return -1;
    }

    /**
     * Seek to the specified time position.
     *
     * @param position type int milliseconds.
     */
    public void seekTo(final int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Check the current media volume.
     *
     * @return type float is the volume 0.0 to 1.0.
     */
    public float getMediaVolume() {
        return volume;
    }

    /**
     * Returns null rather than false when no settings were given.
     */
    public Boolean getAutoplay() {
        if (settings != null) {
            return settings.isAutoplay();
        }
        return null;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setVastConfiguration(VastConfiguration config, CompanionEventListener listener) {
        controlLayer.setConfig(config, listener);
    }

    /**
     * Added next to the internal listener from setupControlLayer, so both receive every overlay
     * event.
     */
    public void setControlListener(VideoOverlayView.VideoEventListener listener) {
        controlLayer.addListener(listener);
    }

    public CompanionAdConfiguration getCompanionConfig() {
        return controlLayer.getCompanionConfig();
    }

    /**
     * Shown by the companion display at completion, and skipped there if the bitmap has been
     * recycled.
     */
    public void setCoverPlaceholder(Bitmap bitmap) {
        coverPlaceholder = bitmap;
    }

    public void setVideoInfoListener(VideoInfoListener listener) {
        videoInfoListener = listener;
    }

    // Section used for Unit testing, otherwise not meant to be used.
    @VisibleForTesting
    public void setMediaPlayer(MediaPlayer player) {
    }

    @VisibleForTesting
    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @VisibleForTesting
    public void setCloseButton(CloseButton closeButton) {
        this.closeButton = closeButton;
    }

    @VisibleForTesting
    public void setIsMediaPrepared(final boolean ready) {
        this.mediaPrepared = ready;
    }

    @VisibleForTesting
    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    /**
     * Re-attaches the existing focus listener so an injected controller drives the same mute and
     * restore logic as the factory-made one.
     */
    @VisibleForTesting
    void setAudioFocusController(AudioFocusController audioFocusController) {
        this.audioFocusController = audioFocusController;
        if (audioFocusController != null) {
            audioFocusController.setFocusListener(focusListener);
        }
    }
}
