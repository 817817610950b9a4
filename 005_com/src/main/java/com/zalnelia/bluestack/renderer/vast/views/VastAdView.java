/*
 * Hosts one VAST video creative in a RelativeLayout: the constructor builds a BlurVideoView from
 * the creative's video settings and VAST configuration, opens an Open Measurement session for this
 * view and, if asked, turns on a parallax scroll effect. start() then loads the media, and the
 * player's callbacks fan out to OMHandler signals, to VAST tracker URLs sent through
 * VastEventService, and to the VastAdViewListener given by setVASTAdViewListener. vastConfig is
 * shared state: playback writes its progress and duration, and the trackers read them back.
 * destroy() stops the session, fires the close trackers, releases the player and takes this view
 * out of its parent.
 */
package com.zalnelia.bluestack.renderer.vast.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.renderer.CloseButton;
import com.zalnelia.bluestack.renderer.OMSettings;
import com.zalnelia.bluestack.renderer.VastAdCreativeData;
import com.zalnelia.bluestack.renderer.adcreative.VastAdViewListener;
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader;
import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.renderer.vast.services.VastEventService;
import com.zalnelia.bluestack.renderer.video.models.VideoSettings;
import com.zalnelia.bluestack.renderer.video.views.BlurVideoView;
import com.zalnelia.bluestack.renderer.video.views.VideoOverlayView;
import com.zalnelia.bluestack.sdk.perf.parallax.ParallaxUtils;
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public class VastAdView extends RelativeLayout implements com.zalnelia.bluestack.renderer.adcreative.VastAdView,
        BlurVideoView.VideoListener, BlurVideoView.VideoInfoListener, CompanionView.CompanionEventListener {

    private final int adId;
    private final ClickTarget clickTarget;
    private final boolean parallax;
    private final ExoPlayerPreloader preloader;
    private final VastLayoutConfig layoutConfig;
    private final CloseButton closeButton;
    /**
     * When the layout gives no size, true picks a fixed 250x200 dp video box instead of filling
     * the parent.
     */
    private final boolean sync;
    private BlurVideoView videoView;
    private VastEventService eventService;
    private VastConfiguration vastConfig;
    private VideoSettings settings;
    private VastAdViewListener listener;
    /**
     * -10 means no quartile has been signalled yet; 10, 20 and 30 record the first quartile,
     * midpoint and third quartile so each OM signal goes out once per entry into its range.
     */
    private int lastQuartile = -10;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Starts true and is cleared only on detach, so the delayed impression is dropped once the
     * view has left the window.
     */
    private boolean attached = true;
    /**
     * Updated by onWindowFocusChanged; while false, progress callbacks pause playback instead of
     * recording progress.
     */
    private boolean windowFocus = true;


    public VastAdView(final Context context, VastLayoutConfig layoutConfig, final VastAdCreativeData creativeData,
                      OMSettings omSettings, CloseButton closeButton, ClickTarget clickTarget,
                      ExoPlayerPreloader preloader, int adId, boolean parallax, boolean sync) {
        super(context);
        this.layoutConfig = layoutConfig;
        this.closeButton = closeButton;
        this.clickTarget = clickTarget;
        this.preloader = preloader;
        this.adId = adId;
        this.parallax = parallax;
        this.sync = sync;

        eventService = VastEventService.getInstance();
        settings = creativeData.getVideoSettings();
        vastConfig = creativeData.getVastConfig();
        // vastConfig and settings must already be set here, because createVideoView hands
        // vastConfig to the video view and its control listener reads it on each event.
        videoView = createVideoView(settings, adId, layoutConfig.getWidth(), layoutConfig.getHeight(), preloader,
                adId, closeButton);
        initOmSdk(context, creativeData, omSettings);
        setupParallax();
    }

    private void initOmSdk(Context context, VastAdCreativeData creativeData, OMSettings omSettings) {

        AdvertiseVerification advertiseVerification = creativeData.getVastConfig().getAdvertiseVerification();

        // Each setting falls back to null when no OMSettings is given; the ad's own verification
        // values may still fill them in below.
        String scriptUrl = omSettings != null ? omSettings.getScriptUrl() : null;
        String script = readOmSdkScript(context, scriptUrl);
        String verificationParams = omSettings != null ? omSettings.getVerificationParams() : null;
        String verificationScriptUrl = omSettings != null ? omSettings.getVerificationScriptUrl() : null;
        String vendorKey = omSettings != null ? omSettings.getVendorKey() : null;

        // Values from the ad's own verification override the settings
        String _verificationScriptUrl = null;
        String _verificationParams = null;
        String _vendor = null;
        if (advertiseVerification != null) {
            _vendor = advertiseVerification.getVendor();
            _verificationParams = advertiseVerification.getVerificationParams();
            _verificationScriptUrl = advertiseVerification.getVerificationScriptUrl();
        }

        if (_verificationParams != null) {
            verificationParams = _verificationParams;
        }
        if (_vendor != null) {
            vendorKey = _vendor;
        }
        if (_verificationScriptUrl != null) {
            verificationScriptUrl = _verificationScriptUrl;
        }

        // Every null left over becomes an empty string before it reaches OMHandler, which only
        // then gets the session created and started.
        OMHandler.getInstance().initializeWithoutAdResponseFor(this, true,
                script != null ? script : "",
                vendorKey != null ? vendorKey : "",
                verificationParams != null ? verificationParams : "",
                verificationScriptUrl != null ? verificationScriptUrl : "",
                creativeData.getContentUrl(),
                false
        );

        startOmSession();
    }

    /**
     * Returns an empty string when the context is null or scriptUrl is null or empty; otherwise it
     * reads the bundled asset named below in one read of available() bytes and decodes it as
     * UTF-8, and any exception on the way also leaves the result empty.
     */
    public static String readOmSdkScript(Context context, String scriptUrl) {
        String script = "";
        if (context != null) {
            if (scriptUrl != null && !scriptUrl.isEmpty()) {
                try {
                    InputStream is = context.getResources().getAssets().open("omsdk-v1.js");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    script = new String(buffer, "UTF-8");
                } catch (Exception ignored) {
                }
            }
        }

        return script;
    }

    private void startOmSession() {
        OMHandler.getInstance().createSession(this);
        OMHandler.getInstance().startSessionFor(this);
    }

    /**
     * The preloader, when present, supplies the player up front; without it the view is built with
     * no player and loadPlayer creates one later.
     */
    private BlurVideoView createVideoView(VideoSettings settings, int videoId, int width, int height,
                                          ExoPlayerPreloader preloader, Integer adId,
                                          CloseButton closeButton) {
        BlurVideoView video;
        if (preloader != null) {
            video = new BlurVideoView(getContext(), settings, videoId, preloader.createPlayer(getContext()), adId,
                    closeButton);
        } else {
            video = new BlurVideoView(getContext(), settings, videoId, adId, closeButton);
        }
        RelativeLayout.LayoutParams vparams;
        // Only when width and height are both 0 does the default size apply; a size such as 0x300
        // still goes through createLayoutParams as given.
        if (width == 0 && height == 0) {
            if (!sync) {
                vparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                vparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                vparams = this.createLayoutParams(250, 200);
            }
        } else {
            vparams = this.createLayoutParams(width, height);
        }
        video.setLayoutParams(vparams);
        video.setVideoListener(this);
        video.setVideoInfoListener(this);
        video.setVastConfiguration(vastConfig, this);
        // Overlay events map to the mute, unmute and companion creative-view tracker lists, tagged
        // with current playback progress; any other event name is ignored.
        video.setControlListener(new VideoOverlayView.VideoEventListener() {
            @Override
            public void onVideoEvent(String eventName) {
                switch (eventName) {
                    case "video_audio_event_mute":
                        eventService.trackEvents(vastConfig.getMuteTrackers(), null, videoView.getMediaProgress(),
                                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
                        break;
                    case "video_audio_event_unmute":
                        eventService.trackEvents(vastConfig.getUnMuteTrackers(), null, videoView.getMediaProgress(),
                                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
                        break;
                    case "video_companion_event_portrait":
                        eventService.trackEvents(vastConfig.getPortraitCompanionAd().getCreativeViewTrackers(), null,
                                videoView.getMediaProgress(), vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
                        break;
                    case "video_companion_event_landscape":
                        eventService.trackEvents(vastConfig.getLandscapeCompanionAd().getCreativeViewTrackers(), null,
                                videoView.getMediaProgress(), vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
                        break;
                    default:
                        break;
                }
            }
        });
        addView(video);


        return video;
    }

    /**
     * Sizes are in dp and converted to pixels; gravity 1 pins to top-left, 4 to top-right, 3 to
     * bottom-left, and any other value to bottom-right, with the configured margins applied on the
     * pinned sides.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
        int pxWidth = (int) PerfUtils.convertDpToPixel(width, getContext());
        int pxHeight = (int) PerfUtils.convertDpToPixel(height, getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pxWidth, pxHeight);
        switch (layoutConfig.getGravity()) {

            case 1:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = layoutConfig.getHorizontalMargin();
                params.topMargin = layoutConfig.getVerticalMargin();
                break;
            case 4:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = layoutConfig.getHorizontalMargin();
                params.topMargin = layoutConfig.getVerticalMargin();
                break;
            case 3:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = layoutConfig.getHorizontalMargin();
                params.bottomMargin = layoutConfig.getVerticalMargin();
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = layoutConfig.getHorizontalMargin();
                params.bottomMargin = layoutConfig.getVerticalMargin();
                break;
        }
        return params;
    }

    /**
     * Any exception from creating the player or setting the media, such as when neither a player
     * nor a preloader exists, is reported through onAdFailed instead of being thrown.
     */
    private void loadPlayer() {
        try {

            if (videoView.getExoPlayer() == null) {
                videoView.setExoPlayer(preloader.createPlayer(getContext()));
            }

            videoView.setMediaData(vastConfig.getMediaFile().getMediaUrl());
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdFailed(e);
            }
        }
    }

    private void setupParallax() {
        if (parallax) {
            enableParallax();
        }
    }

    private void enableParallax() {
        createPreDrawListener();

        setPreDrawListenerEnabled(true);
    }

    private void createPreDrawListener() {
        // Returning true lets each draw go ahead after the children have been moved.
        preDrawListener = () -> {
            updateChildPositions();
            return true;
        };
    }

    /**
     * Each child is moved vertically by the parallax offset for its measured height; web views are
     * also invalidated when their position really changed, so their content is redrawn at the new
     * place.
     */
    private void updateChildPositions() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int height = child.getMeasuredHeight();
            int yPos = calculateParallaxOffset(height);
            boolean shouldUpdateInvalidation = child.getY() != yPos;
            child.setY(yPos);

            if (child instanceof WebView && shouldUpdateInvalidation) {
                child.invalidate();
            }
        }
    }

    /**
     * The child is centred in the parallax area and then shifted back by how far this view sits
     * below the content frame plus the top margin. Example: parallax area 1600 and child height
     * 400 give (1600 - 400) / 2 = 600; if the view top is 300 px below that reference point, the
     * child goes to y = 600 - 300 = 300.
     */
    private int calculateParallaxOffset(int height) {
        int[] viewLocation = new int[2];
        getLocationOnScreen(viewLocation);

        int[] contentViewLocation = new int[2];
        ParallaxUtils.getContentFrameLayout(getContext()).getLocationOnScreen(contentViewLocation);

        int parallaxCenterForScreen = ParallaxUtils.getParallaxOffset(getContext(), this);
        int topToContentOffset = viewLocation[1] - (contentViewLocation[1] + Constants.MARGIN_TOP_PARALEX);
        int centeredParallaxPosition = (parallaxCenterForScreen - height) / 2;
        return (centeredParallaxPosition - topToContentOffset);
    }

    /**
     * Removing first keeps the listener from being registered twice on repeated attaches; with
     * parallax off there is no listener, so this does nothing.
     */
    private void setPreDrawListenerEnabled(boolean enabled) {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            if (enabled) {
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }
    }

    /**
     * Impression trackers fire 600 ms after the video is prepared, using the stored progress,
     * unless the view has been detached by then.
     */
    private void sendDelayedEvent() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // if the view is no longer shown or destroyed, ignore events from being fired
                if (!attached) {
                    return;
                }
                eventService.trackEvents(vastConfig.getImpressionTrackers(), null, vastConfig.getProgress(),
                        vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
            }
        }, 600);
    }

    /**
     * Outside parallax mode the specs pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In parallax mode the height is the screen height minus the top margin
        if (parallax) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

            int[] screenSize = ParallaxUtils.getScreenSize(getContext());
            if (screenSize != null) {
                // The incoming spec is replaced by the raw screen height when the screen size is
                // known.
                heightMeasureSpec = screenSize[1];
            }
            int height = heightMeasureSpec - Constants.MARGIN_TOP_PARALEX;

            super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Error trackers get the linear-ad error code, and the failed video view is released and
     * removed before the listener is told.
     */
    @Override
    public void onError(Exception e) {
        eventService.trackEvents(vastConfig.getErrorTrackers(), VastErrorCode.VAST_LINEAR_AD_ERROR,
                vastConfig.getProgress(), vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        videoView.release();
        removeView(videoView);
        if (listener != null) {
            listener.onAdFailed(e);
        }

    }

    @Override
    public void videoPlay(boolean replay) {
        OMHandler.getInstance().signalVideoStartFor(this, videoView.getMediaDuration(),
                videoView.getMediaVolume());
        OMHandler.getInstance().signalPlayerStateChange(this, PlayerState.NORMAL);
        // The OM start and state signals go out on every play, but VAST start tracking goes out
        // only on a play that is no replay.
        if (!replay) {
            eventService.trackEvents(vastConfig.getStartTrackers(), null, vastConfig.getProgress(),
                    vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        }
    }

    @Override
    public void videoPaused() {
        OMHandler.getInstance().signalVideoPauseFor(this);
        eventService.trackEvents(vastConfig.getPauseTrackers(), null, videoView.getMediaProgress(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
    }

    @Override
    public void videoResumed() {
        OMHandler.getInstance().signalVideoResumeFor(this);
        eventService.trackEvents(vastConfig.getResumeTrackers(), null, vastConfig.getProgress(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
    }

    @Override
    public void videoCompleted() {
        OMHandler.getInstance().signalVideoCompleteFor(this);
        eventService.trackEvents(vastConfig.getCompleteTrackers(), null, vastConfig.getProgress(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    @Override
    public void videoClicked() {
        if (vastConfig.getClickThroughUrl() != null && !vastConfig.getClickThroughUrl().isEmpty()) {
            OMHandler.getInstance().signalAdUserInteraction(this, InteractionType.CLICK);
            PerfUtils.openUrl(vastConfig.getClickThroughUrl(), clickTarget, getContext());

        } else {
            OMHandler.getInstance().signalAdUserInteraction(this, InteractionType.INVITATION_ACCEPTED);
        }

        eventService.trackEvents(vastConfig.getClickTrackers(), null, videoView.getMediaProgress(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Fills in the configured duration from the player only when the VAST data gave none and the
     * player reports one other than -1, then seeks to the stored progress so playback resumes
     * where it stopped.
     */
    @Override
    public void videoPrepared() {
        OMHandler.getInstance().signalVideoLoadedFor(this, videoView.getAutoplay());
        int videoDuration = videoView.getMediaDuration();
        // Check if we have no duration in our config
        if (vastConfig.getDuration() == null && videoDuration != -1) {
            // Update the duration with that from the video
            vastConfig.setDuration(videoDuration);
        }

        videoView.seekTo(vastConfig.getProgress());

        // Check if autoplay is enabled
        if (settings.isAutoplay()) {
            videoView.play();
        }

        // The VAST impression waits 600 ms while the OM impression and onAdShown go out at once.
        sendDelayedEvent();
        OMHandler.getInstance().signalImpressionFor(this);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * Example: duration 20000 ms and progress 6000 ms give 0.3, which fires the first quartile
     * once; the bounds are strict, so a value of exactly 0.25, 0.5 or 0.75 signals nothing.
     */
    @Override
    public void videoProgress(int progress) {
        if (windowFocus) {
            vastConfig.setProgress(progress);
            vastConfig.updateProgressEvents();
            if (videoView != null) {
                if (progress != 0) {
                    float percent = ((float) progress / videoView.getMediaDuration());
                    if (percent > 0.25 && percent < 0.5 && lastQuartile != 10) {
                        OMHandler.getInstance().signalVideoFirstQuartileFor(this);
                        lastQuartile = 10;
                    }
                    if (percent > 0.5 && percent < 0.75 && lastQuartile != 20) {
                        OMHandler.getInstance().signalVideoMidPointFor(this);
                        lastQuartile = 20;
                    }
                    if (percent > 0.75 && lastQuartile != 30) {
                        OMHandler.getInstance().signalVideoThirdQuartileFor(this);
                        lastQuartile = 30;
                    }
                }
            }
        } else {
            // Without window focus the progress is not stored and playback is paused, with OM told
            // of the pause.
            videoView.pause();
            OMHandler.getInstance().signalVideoPauseFor(this);

        }
    }

    @Override
    public void videoBufferStart() {
        OMHandler.getInstance().signalVideoBufferStartFor(this);
    }

    @Override
    public void videoBufferEnd() {
        OMHandler.getInstance().signalVideoBufferEndFor(this);
    }

    @Override
    public void volumeChange(float value) {
        OMHandler.getInstance().signalVideoVolumeChangeFor(this, value);
    }

    @Override
    protected void onVisibilityChanged(@NotNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Any focus change, gained or lost, restarts a paused video; progress callbacks then pause it
     * again while focus is missing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.windowFocus = hasWindowFocus;
        if (videoView != null && videoView.isPaused()) {
            videoView.play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        setPreDrawListenerEnabled(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the parallax listener that detaching removed; attached is not set back to
        // true here.
        setPreDrawListenerEnabled(true);
    }

    /**
     * Called by the companion view with its click-through URL; an empty or null URL opens nothing,
     * but the companion click trackers and listener still fire.
     */
    @Override
    public void onClick(String url) {
        if (url != null && !url.isEmpty()) {
            PerfUtils.openUrl(url, clickTarget, getContext());
        }

        eventService.trackEvents(videoView.getCompanionConfig().getClickTrackers(), null,
                videoView.getMediaProgress(), vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        if (listener != null) {
            listener.onCompanionClicked();
        }
    }

    @Override
    public void start() {
        loadPlayer();
    }

    @Override
    public void setVASTAdViewListener(@NotNull VastAdViewListener listener) {
        this.listener = listener;
    }

    @NotNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * The OM session stops before the close trackers fire and the player is released; the view
     * then removes itself from a ViewGroup parent.
     */
    @Override
    public void destroy() {
        OMHandler.getInstance().stopSessionFor(this);
        eventService.trackEvents(vastConfig.getCloseTrackers(), null, vastConfig.getProgress(),
                vastConfig.getMediaFile().getMediaUrl(), getContext(), null);
        videoView.release();
        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
