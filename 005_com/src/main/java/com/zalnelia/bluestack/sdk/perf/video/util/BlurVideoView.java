/*
 * Plays one video with ExoPlayer onto a TextureView, stacking a thumbnail, a blur or colour
 * overlay, a click mask, a loading spinner, a control layer and an optional close button inside a
 * RelativeLayout. setMediaData builds or reuses the player, applies the audio setting, registers
 * listeners, starts a one-second buffer poll and prepares the player. The first STATE_READY shows
 * the controls through onPrepared; the texture listener attaches the surface and starts playback
 * once play() has set mediaPrepared. The flags started, pausedByUser, pausedByFocus and
 * mediaPrepared, with volume and volumeBeforeMute, are shared by play, pause, window-focus and
 * audio-focus handling. release stops and frees the player, timer, bitmaps and audio focus and
 * removes every child view.
 */
package com.zalnelia.bluestack.sdk.perf.video.util;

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

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.vast.VastAdView;
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.sdk.perf.view.CloseButton;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.MainThread;
import com.zalnelia.bluestack.util.TaskScheduler;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusController;
import com.zalnelia.bluestack.util.audiofocus.AudioFocusControllerFactory;

public class BlurVideoView extends RelativeLayout {

    /**
     * Compared against settings.getAudio() in applyAudioSetting; any other value leaves both the
     * volume field and the player's volume untouched.
     */
    private static final String AUDIO_OFF = "muted";
    private static final String AUDIO_ON = "on";
    private static final String AUDIO_AUTO = "auto";

    private TextureView videoTexture;
    private ExoPlayer player;
    private VideoInfoListener videoInfoListener;
    private ControlLayer controlLayer;
    /**
     * bufferingStarted and bufferingEnded make videoBufferStart and videoBufferEnd fire once per
     * cycle. play sets started and clears ended; reaching 100% buffered does the reverse, so a
     * later play can report a new start.
     */
    private boolean bufferingStarted = false;
    private boolean bufferingEnded = false;
    private ImageView thumbnail;
    private CloseButton closeButton;
    private ProgressBar progressBar;
    /**
     * Set by play and cleared by pause. Because play returns early while this is true, the value
     * play passes to videoPlay is false.
     */
    private boolean started;
    /**
     * Set by play, not by player readiness. The surface-available and window-focus callbacks use
     * it to decide whether playback should start.
     */
    private boolean mediaPrepared;
    /**
     * Logical volume, 0.0 or 1.0. volumeBeforeMute keeps it across an audio-focus loss so a later
     * gain can restore it.
     */
    private float volume;
    private float volumeBeforeMute;
    private Runnable progressRunnable;
    private Handler handler;
    private VideoListener videoListener;
    private String logTag = "BlurVideoView";
    private TaskScheduler timer;
    /**
     * Becomes true on the first STATE_READY. onPrepared runs once, and stopPlayer only stops a
     * player that got this far.
     */
    private boolean prepared = false;
    /**
     * Set by every pause, including the one triggered by window-focus loss, so isPaused returns
     * true and the next play reports videoResumed.
     */
    private boolean pausedByUser;
    private boolean windowFocused = true;
    private boolean pausedByFocus;
    private Surface videoSurface;
    /**
     * Both snapshot bitmaps are recycled only in release.
     */
    private Bitmap frameSnapshot;
    private Bitmap previousFrameSnapshot;
    /**
     * Handed to the end card as its blurred image, unless it is null or already recycled.
     */
    private Bitmap coverPlaceholder;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioFocusController audioFocusController;
    private FrameLayout clickMask;
    private View blurOverlay;
    private VideoSettings settings;
    private int backgroundColor = Color.BLACK;
    /**
     * Guards scheduleLayout so that only one pending global-layout listener exists at a time.
     */
    boolean layoutPending=false;

    /**
     * With no ad response there is no close button and no response background colour.
     */
    public BlurVideoView(Context context, VideoSettings videoSettings, int backgroundColor) {
        super(context);
        setKeepScreenOn(true);
        this.settings = videoSettings;
        this.backgroundColor = backgroundColor;
        setupLayout(context, null);
    }

    public BlurVideoView(Context context, VideoSettings videoSettings, int backgroundColor, RequestAdResponse requestAdResponse) {
        super(context);
        setKeepScreenOn(true);
        this.settings = videoSettings;
        this.backgroundColor = backgroundColor;
        setupLayout(context, requestAdResponse);
    }


    /**
     * With an injected player, setMediaData neither builds a player nor adds a media item, so the
     * caller must have loaded media into it.
     */
    public BlurVideoView(@NonNull Context context, @NonNull VideoSettings videoSettings, int backgroundColor, @NonNull RequestAdResponse requestAdResponse, ExoPlayer player) {
        super(context);
        setKeepScreenOn(true);
        this.settings = videoSettings;
        this.backgroundColor = backgroundColor;
        this.player = player;
        setupLayout(context, requestAdResponse);
    }

    /**
     * The addView order sets the z-order: thumbnail at the bottom, then overlay, video, click
     * mask, spinner and control layer, with the close button on top. setupTextureView must run
     * first because it creates clickMask.
     */
    private void setupLayout(Context context, RequestAdResponse requestAdResponse) {
        handler = new Handler(Looper.getMainLooper());

        setupAudioManager(context);
        setupTextureView(context);
        setupControlLayer(context);
        blurOverlay = new View(context);
        blurOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blurOverlay.setBackgroundColor(Color.BLACK);
        // Reposts itself every 50 ms, but reports the position only while the player is playing.
        // The loop keeps running until stopProgressUpdates removes it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (videoListener != null && player != null && player.isPlaying()) {
                    videoListener.videoProgress((int) player.getCurrentPosition());
                }
                handler.postDelayed(this, 50);
            }
        };
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(GONE);

        addView(thumbnail);
        addView(blurOverlay);
        addView(videoTexture);
        addView(clickMask);
        addView(progressBar);
        addView(controlLayer);
        if (requestAdResponse != null) {
            closeButton = new CloseButton(getContext(), requestAdResponse.getCloseImageUrl());
            // Closing releases the whole view, player included.
            closeButton.setOnClickListener(v -> release());

            closeButton.setVisibility(GONE);
            addView(closeButton, PerfUtils.createLayoutParams(requestAdResponse.getClosePosition()));
            setBackgroundColor(requestAdResponse.getBackground());
        }
    }

    private void setupAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // On loss, the current volume is saved and the player is muted; on gain, it is restored.
        // Example: at volume 1, a loss sets volumeBeforeMute to 1 and volume to 0, and a gain
        // restores 1. A second loss before the gain saves 0 instead, so the gain leaves the video
        // muted. Other focus codes are ignored.
        audioFocusListener = focusChange -> {
            if (player == null) return;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Mute fully if focus lost
                    player.setVolume(0f);
                    // volumeChange is reported only when the level actually changes.
                    if (videoInfoListener != null && volume != 0.0f)
                        videoInfoListener.volumeChange(0.0f);
                    if (controlLayer != null) controlLayer.showMutedIcon();
                    volumeBeforeMute = volume;
                    volume = 0.0f;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    player.setVolume(volumeBeforeMute);
                    if (videoInfoListener != null && volumeBeforeMute != volume)
                        videoInfoListener.volumeChange(volumeBeforeMute);
                    if (controlLayer != null) {
                        if (volumeBeforeMute == 0.0f) {
                            controlLayer.showMutedIcon();
                        } else {
                            controlLayer.showUnmutedIcon();
                        }
                    }
                    volume = volumeBeforeMute;
                    break;
            }
        };
        audioFocusController = AudioFocusControllerFactory.create(audioManager);
        audioFocusController.setFocusListener(audioFocusListener);
    }

    private void setupControlLayer(Context context) {
        controlLayer = ControlLayer.create(context);
        controlLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Handles the control layer's replay, mute and unmute events. Nothing happens while there
        // is no player.
        controlLayer.setControlListener(event -> {
            if (player != null) {
                switch (event) {
                    case "video_audio_event_replay":
                        // After STATE_ENDED, started is still true because pause was never called.
                        // Clearing it and seeking to 0 keeps play() from returning early.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            started = false;
                            player.seekTo(0);
                        }
                        play();
                        break;
                    // Unmuting requests audio focus and muting gives it up, so focus is held only
                    // while sound can play.
                    case "video_audio_event_unmute":
                        volume = 1.0f;
                        player.setVolume(1f);
                        requestAudioFocus();
                        if (videoInfoListener != null)
                            videoInfoListener.volumeChange(1.0f);
                        break;
                    case "video_audio_event_mute":
                        volume = 0.0f;
                        player.setVolume(0f);
                        abandonAudioFocus();
                        if (videoInfoListener != null)
                            videoInfoListener.volumeChange(0.0f);
                        break;
                }
            }
        });
        controlLayer.setFallbackClick(v -> {
            if (videoListener != null) {
                videoListener.videoClicked();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTextureView(Context context) {
        // The texture and clickMask share one LayoutParams instance. The size that updateVideoSize
        // writes into the texture's params therefore also applies to the mask.
        videoTexture = new TextureView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        videoTexture.setLayoutParams(params);
        videoTexture.setId(R.id.blurClickMaskId);
        clickMask = new FrameLayout(context);
        clickMask.setLayoutParams(params);
        clickMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoListener != null) {
                    videoListener.videoClicked();
                }
            }
        });
    }


    /**
     * Needs a non-null player; setMediaData calls it after building one. In auto mode, a
     * ring-stream volume of 0 mutes the video and any other level plays it at full volume 1.0.
     * Focus is not requested here; play requests it when volume is above 0.
     */
    private void applyAudioSetting() {
        String audio = settings.getAudio();
        switch (audio) {
            case AUDIO_OFF:
                if (controlLayer != null) controlLayer.showMutedIcon();
                volume = 0.0f;
                player.setVolume(0f);
                break;
            case AUDIO_ON:
                if (controlLayer != null) controlLayer.showUnmutedIcon();
                volume = 1.0f;
                player.setVolume(1.0f);
                break;
            case AUDIO_AUTO:
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                if (volume == 0) {
                    if (controlLayer != null) controlLayer.showMutedIcon();
                    this.volume = 0.0f;
                    player.setVolume(0f);
                } else {
                    if (controlLayer != null) controlLayer.showUnmutedIcon();
                    this.volume = 1.0f;
                    player.setVolume(1.0f);
                }
                break;
        }
    }

    /**
     * Runs once, on the first STATE_READY. It sizes the video and shows the pause or play button
     * to match autoplay, but it never starts playback itself.
     */
    private void onPrepared() {
        updateVideoSize();

        if (progressBar != null) progressBar.setVisibility(GONE);

        prepared = true;
        if (settings.getAutoplay()) {
            controlLayer.showPauseButton();
        } else {
            controlLayer.showPlayButton();
        }
        if (closeButton != null) closeButton.setVisibility(VISIBLE);
        if (videoListener != null) videoListener.videoPrepared();
    }

    /**
     * Captures the last rendered frame for the end card; TextureView.getBitmap returns null when
     * no surface texture is available. Audio focus is released because playback is over.
     */
    private void onVideoCompleted() {
        if (controlLayer != null) {
            Bitmap frame = videoTexture != null ? videoTexture.getBitmap() : null;
            Bitmap blur = coverPlaceholder != null && !coverPlaceholder.isRecycled() ? coverPlaceholder : null;
            controlLayer.showEndCard(frame, blur, backgroundColor);
        }
        if (videoListener != null) videoListener.videoCompleted();
        abandonAudioFocus();
    }

    /**
     * Fires videoBufferEnd the first time the poll sees 100% and then cancels the timer. If no
     * info listener is set, the flag stays false and the check repeats on every poll.
     */
    private void onBufferingProgress(int percentage) {
        if (!bufferingEnded && percentage == 100) {
            if (videoInfoListener != null) {
                videoInfoListener.videoBufferEnd();
                bufferingEnded = true;
                bufferingStarted = false;
                if (timer != null) timer.cancel();
            }
        }
    }

    /**
     * Defers updateVideoSize until the next global layout pass, when view and video sizes may be
     * known.
     */
    private void scheduleLayout() {
        if (layoutPending) return;
        layoutPending = true;
        final ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateVideoSize();
                    // The listener removes itself through the current observer, so it runs only
                    // once, and then clears the guard.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutPending=false;
                }
            });
        }
    }

    /**
     * Fits the video inside the view while keeping its aspect ratio. Example: a 1080x1920 view and
     * a 1280x720 video give ratios 0.84375 and 2.667. The smaller ratio is used, so the texture
     * becomes 1080x607.
     */
    private void updateVideoSize() {
        float videoWidth = 0f;
        float videoHeight = 0f;

        // Function can be called before player is nonnull which will cause a npe
        if (player != null) {
            videoWidth = player.getVideoFormat() != null ? player.getVideoFormat().width : 0f;
            videoHeight = player.getVideoFormat() != null ? player.getVideoFormat().height : 0f;
        }

        // While any size is 0, the call re-arms itself on every layout pass until all four values
        // are known.
        if (getHeight() == 0 || getWidth() == 0 || videoHeight == 0 || videoWidth == 0) {
            // updateVideoSize() is being called too early - some of the parameters (width/height/videoWidth/videoHeight)
            // that we're using to calculate the scaling of the video aren't populated yet
            scheduleLayout();
            return;
        }

        float ratioWidth = getWidth() / videoWidth;
        float ratioHeight = getHeight() / videoHeight;
        float ratio = Math.min(ratioWidth, ratioHeight);

        if (ratio == 0) {
            return;
        }

        LayoutParams params = (LayoutParams) videoTexture.getLayoutParams();
        params.width = (int) (videoWidth * ratio);
        params.height = (int) (videoHeight * ratio);

        videoTexture.setLayoutParams(params);

        // The control layer gets the same params so its controls line up with the scaled video.
        controlLayer.updateLayout(params, settings.getOpacity());
    }

    private void requestAudioFocus() {
        if (audioFocusController != null) {
            audioFocusController.requestFocus();
        }
    }

    private void abandonAudioFocus() {
        if (audioFocusController != null) {
            audioFocusController.abandonFocus();
        }
    }

    /**
     * Must run before play and before the surface callbacks, since it registers the texture
     * listener and prepares the player. A media item is added only when the player is built here.
     */
    public void setMediaData(String url) {
        progressBar.setVisibility(VISIBLE);
        if (player == null) {
            this.player = new ExoPlayer.Builder(getContext()).build();
            player.addMediaItem(MediaItem.fromUri(url));
        }
        applyAudioSetting();
        player.addListener(new Player.Listener() {
            public void onPlaybackStateChanged(int state) {
                // STATE_READY is handled only the first time; STATE_ENDED is handled on every
                // completion, including after a replay.
                if (!prepared && state == Player.STATE_READY) {
                    onPrepared();
                } else if (state == Player.STATE_ENDED) {
                    onVideoCompleted();
                }
            }

            public void onPlayerError(PlaybackException error) {
                if (videoListener != null) videoListener.videoError();
                DebugLog.e(logTag, "Player error: " + error.getMessage());
            }
        });

        // Polls buffering once a second after a one-second delay. It hops to the main thread
        // before reading the player, which was built on that thread.
        timer = TaskScheduler.create();
        timer.scheduleRepeating(1000, 1000, () -> {
            if (player != null) {
                MainThread.runOnMainThread(getContext(), () -> {
                    if (player != null) {
                        onBufferingProgress(player.getBufferedPercentage());
                    }
                });
            }
        });

        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
                attachVideoSurface(surfaceTexture);
                // Playback starts here only if play() was already called; otherwise the surface
                // stays attached and waits.
                if (mediaPrepared) play();

                // With blur on, the black overlay is drawn at the configured opacity; without it,
                // the overlay is filled fully opaque with the background colour.
                if (settings.getBlur()) {
                    blurOverlay.setAlpha(settings.getOpacity());
                } else {
                    blurOverlay.setBackgroundColor(backgroundColor);
                    blurOverlay.setAlpha(1f);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
                // Reattaches the player to a fresh Surface for the resized texture, but only once
                // playback has been requested.
                if (player != null && mediaPrepared) {
                    attachVideoSurface(surfaceTexture);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
                // Pauses and detaches the player before the Surface is released, so the player
                // never renders into a released surface.
                if (mediaPrepared) {
                    pause();
                }
                if (player != null) player.setVideoSurface(null);
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
            }
        });
        player.prepare();

    }

    /**
     * Needs a non-null player; both callers are texture-listener callbacks registered in
     * setMediaData.
     */
    private void attachVideoSurface(SurfaceTexture surfaceTexture) {
        // Clearing the surface first makes the player drop any surface attached earlier before
        // the one from this texture is attached; the earlier surface is then released.
        player.setVideoSurface(null);
        if (videoSurface != null) videoSurface.release();
        videoSurface = new Surface(surfaceTexture);
        player.setVideoSurface(videoSurface);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        if (hasWindowFocus) {
            if (mediaPrepared && pausedByFocus) play();
            pausedByFocus = false;
        } else {
            if (mediaPrepared && started) {
                pause();
                pausedByFocus = true;
            }
        }
    }

    /**
     * Each call posts another copy of the 50 ms loop; stopProgressUpdates removes every queued
     * copy.
     */
    public void startProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.post(progressRunnable);
        }
    }

    public void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new sizes are not known until the next layout pass, so resizing is deferred.
        scheduleLayout();
    }

    /**
     * stopPlayer runs before handler and player are cleared because it depends on both. The player
     * is released afterwards, and the timer and audio-focus controller are torn down.
     */
    public void release() {
        // Stop and release media player
        this.controlLayer.release();
        stopPlayer();
        progressRunnable = null;
        handler = null;

        if (player != null) {
            player.release();
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        player = null;
        videoListener = null;
        removeAllViews();
        videoTexture = null;
        thumbnail = null;
        if (frameSnapshot != null && !frameSnapshot.isRecycled()) {
            frameSnapshot.recycle();
        }

        frameSnapshot = null;
        if (previousFrameSnapshot != null && !previousFrameSnapshot.isRecycled()) {
            previousFrameSnapshot.recycle();
        }

        previousFrameSnapshot = null;
        closeButton = null;
        progressBar = null;
        blurOverlay = null;
        clickMask = null;
        audioManager = null;
        if (audioFocusController != null) {
            audioFocusController.destroy();
            audioFocusController = null;
        }
        audioFocusListener = null;
    }

    /**
     * Does nothing while started is true. It sets mediaPrepared even when no player exists yet, so
     * a surface that becomes available later starts playback itself. Focus is requested only when
     * volume is above 0.
     */
    public void play() {
        if (started) return;

        if (volume > 0) {
            requestAudioFocus();
        }

        controlLayer.showPauseButton();
        updateVideoSize();
        mediaPrepared = true;
        if (player != null) {
            player.play();
            startProgressUpdates();
            // Buffer start is reported once per cycle and only when an info listener is set;
            // otherwise the flags stay unchanged.
            if (!bufferingStarted) {
                if (videoInfoListener != null) {
                    videoInfoListener.videoBufferStart();
                    bufferingStarted = true;
                    bufferingEnded = false;
                }
            }
        }

        // A play after pause reports videoResumed; the first play or a replay reports videoPlay.
        if (pausedByUser) {
            if (videoListener != null) videoListener.videoResumed();
        } else {
            if (videoListener != null) videoListener.videoPlay(started);
        }
        pausedByUser = false;
        started = true;
    }

    public boolean isPaused() {
        return pausedByUser;
    }

    /**
     * Only a prepared player is stopped, and exceptions from stop are logged instead of thrown.
     * Progress updates and audio focus are always given up.
     */
    public void stopPlayer() {
        if (prepared && player != null) {
            try {
                player.stop();

            } catch (Exception ex) {
                DebugLog.d("BlurVideoView", "Exception" + ex.getMessage());
            }
        }
        stopProgressUpdates();
        abandonAudioFocus();
    }

    /**
     * Clearing started lets the next play() go through; setting pausedByUser makes that play
     * report videoResumed.
     */
    public void pause() {
        this.pausedByUser = true;
        this.started = false;

        if (player != null) {
            player.pause();
        }

        if (videoListener != null) videoListener.videoPaused();
        stopProgressUpdates();
    }

    public int getMediaProgress() {
        if (player != null) {
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns -1 when there is no player; otherwise it returns the player's duration cast to int.
     */
    public int getMediaDuration() {
        if (player != null) {
            return (int) player.getDuration();
        }
        return -1;
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public float getMediaVolume() {
        return volume;
    }

    /**
     * Returns null, not false, when there are no settings.
     */
    public Boolean getAutoplay() {
        return settings != null ? settings.getAutoplay() : null;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void applyVastConfiguration(VastConfiguration vastConfig, VastAdView vastAdView) {
        controlLayer.applyVastConfiguration(vastConfig, vastAdView);
    }

    public void setControlListener(ControlLayer.ControlListener controlListener) {
        controlLayer.setControlListener(controlListener);
    }

    public CompanionAdConfiguration getCompanionConfig() {
        return controlLayer.getCompanionConfig();
    }

    public void setCoverPlaceholder(Bitmap coverPlaceholder) {
        this.coverPlaceholder = coverPlaceholder;
    }

    public void setVideoInfoListener(BlurVideoView.VideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    /**
     * videoProgress delivers the position in milliseconds from the 50 ms loop, and videoError is
     * called on any playback error.
     */
    public interface VideoListener {
        void videoPlay(boolean started);

        void videoPaused();

        void videoResumed();

        void videoCompleted();

        void videoClicked();

        void videoPrepared();

        void videoProgress(int progress);

        void videoError();

    }

    /**
     * Buffer start and end come from play and the buffering poll, and volumeChange comes from
     * mute, unmute and audio-focus changes.
     */
    public interface VideoInfoListener {
        void videoBufferStart();

        void videoBufferEnd();

        void volumeChange(float volume);
    }

    @VisibleForTesting
    public void setMediaPlayer(MediaPlayer player) {
    }

    @VisibleForTesting
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @VisibleForTesting
    public void setCloseButton(CloseButton closeButton) {
        this.closeButton = closeButton;
    }

    @VisibleForTesting
    public void setIsMediaPrepared(boolean mediaPrepared) {
        this.mediaPrepared = mediaPrepared;
    }

    @VisibleForTesting
    public void setTextureView(TextureView videoView) {
        this.videoTexture = videoView;
    }

    @VisibleForTesting
    void setAudioFocusController(AudioFocusController audioFocusController) {
        this.audioFocusController = audioFocusController;
        if (audioFocusController != null) {
            audioFocusController.setFocusListener(audioFocusListener);
        }
    }
}
