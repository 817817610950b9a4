/*
 * Frame layout that plays an ad response's video and falls back to a still cover image. The caller
 * passes the response through setupMedia before the view is attached. onAttachedToWindow then
 * builds the player, adds a hidden cover over it, starts a screenshot download for both, and gives
 * the player a media URL. Player callbacks are wrapped so the layout can switch to the cover on
 * error and autoplay once prepared, then forwarded to the listeners set by the two setters.
 * Detaching releases the player and removes every child, so a later attach rebuilds them from the
 * kept response.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.sdk.appsfire.util.AppsfireHelper;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.renderer.vast.config.MediaFile;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.view.CoverImageView;

import java.io.IOException;

public class NativeMedia extends FrameLayout {

    /**
     * Stays null until setupMedia is called, and while it is null, attaching builds nothing at
     * all.
     */
    private RequestAdResponse mAdResponse;
    private CoverImageView mCoverPlaceHolder;
    private BlurVideoView mMediaView;
    private BlurVideoView.VideoListener mVideoViewListener;
    private BlurVideoView.VideoInfoListener mVideoInfoListener;
    public NativeMedia(@NonNull Context context) {
        super(context);
    }

    private void setupMediaView() {
        mMediaView = new BlurVideoView(getContext(), mAdResponse.getVideoSettings(), Color.BLACK);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mMediaView.setLayoutParams(lp);
        // Index 0 puts the player at the bottom of the drawing order, under the cover that
        // setupCover adds later.
        addView(mMediaView, 0);
    }

    /**
     * Needs both the player and the cover to exist, so it runs after setupMediaView and
     * setupCover. A video ad uses the first entry of getVideoURLs, and otherwise a native VAST
     * response uses its media file URL when both the configuration and the file are present.
     */
    private void loadMedia() throws IOException {
        String defaultMediaUrl = null;
        if (mAdResponse.isVideoAd()) {
            defaultMediaUrl = mAdResponse.getVideoURLs()[0];
        } else if (mAdResponse.hasNativeVast()) {
            if (mAdResponse.getVastConfiguration() != null) {
                MediaFile mediaFile = mAdResponse.getVastConfiguration().getMediaFile();
                if (mediaFile != null) {
                    defaultMediaUrl = mediaFile.getMediaUrl();
                }
            }
        }
        if (defaultMediaUrl != null) {
            mMediaView.setVideoListener(getVideoListener());
            mMediaView.setVideoInfoListener(getVideoInfoListener());
            mMediaView.setMediaData(defaultMediaUrl);
        } else {
            mMediaView.setVisibility(GONE);
            mCoverPlaceHolder.setVisibility(VISIBLE);
        }

    }

    /**
     * Each event is forwarded only when a listener is set. The field is read when the event fires,
     * so a listener set after attach still gets later events.
     */
    private BlurVideoView.VideoInfoListener getVideoInfoListener() {
        return  new BlurVideoView.VideoInfoListener() {
            @Override
            public void videoBufferStart() {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferStart();
                }
            }

            @Override
            public void videoBufferEnd() {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.videoBufferEnd();
                }
            }

            @Override
            public void volumeChange(float volume) {
                if (mVideoInfoListener != null) {
                    mVideoInfoListener.volumeChange(volume);
                }
            }
        };
    }

    private BlurVideoView.VideoListener getVideoListener() {
        return new BlurVideoView.VideoListener() {
            @Override
            public void videoError() {
                // On a playback error, the cover replaces the player before the outside listener
                // hears of it.
                mCoverPlaceHolder.setVisibility(VISIBLE);
                mMediaView.setVisibility(GONE);
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoError();
                }
            }

            @Override
            public void videoPlay(boolean isFromFullScreenView) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPlay(isFromFullScreenView);
                }
            }

            @Override
            public void videoPaused() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPaused();
                }
            }

            @Override
            public void videoResumed() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoResumed();
                }
            }

            @Override
            public void videoCompleted() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoCompleted();
                }
            }

            @Override
            public void videoClicked() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoClicked();
                }
            }

            @Override
            public void videoPrepared() {
                // Playback starts here only when the video settings ask for autoplay, and this
                // happens before the outside listener is told the video is prepared.
                if (mAdResponse != null) {
                    if (mAdResponse.getVideoSettings() != null && mAdResponse.getVideoSettings().getAutoplay()) {
                        mMediaView.play();
                    }
                }

                if (mVideoViewListener != null) {
                    mVideoViewListener.videoPrepared();
                }
            }

            @Override
            public void videoProgress(int progress) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.videoProgress(progress);
                }
            }
        };
    }

    private void setupCover(Context context) {
        mCoverPlaceHolder = new CoverImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mCoverPlaceHolder.setLayoutParams(lp);
        // The cover starts hidden and becomes visible only on a missing URL, a playback error or
        // an IOException.
        mCoverPlaceHolder.setVisibility(GONE);
        addView(mCoverPlaceHolder);
        if (mAdResponse.getScreenshotURLs() != null && mAdResponse.getScreenshotURLs().length > 0) {
            AppsfireHelper.getInstance().loadImage(context, mAdResponse.getScreenshotURLs()[0], new AppsfireHelper.ImageLoadCallback() {
                @Override
                public void onSuccess(String imagePath) {
                    // The download can finish after detaching has set both fields to null. In that
                    // case the image is dropped.
                    if (mCoverPlaceHolder != null && mMediaView != null) {
                        Bitmap screenshot = BitmapFactory.decodeFile(imagePath);
                        mCoverPlaceHolder.setImageBitmap(screenshot);
                        mMediaView.setCoverPlaceholder(screenshot);
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                }
            });
        }
    }

    public void setupMedia(RequestAdResponse adResponse) {
        mAdResponse = adResponse;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdResponse != null) {
            setupMediaView();
            setupCover(getContext());
            try {
                loadMedia();
            } catch (IOException e) {
                // An IOException from setMediaData shows the cover, but the player is not hidden.
                mCoverPlaceHolder.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMediaView != null) {
            mMediaView.release();
            mMediaView = null;
        }
        // Clearing the fields and the children lets the next onAttachedToWindow create new views
        // without keeping stale ones.
        mCoverPlaceHolder = null;
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void setMediaListener(BlurVideoView.VideoListener videolistener) {
        this.mVideoViewListener = videolistener;
    }

    public void setMediaInfoListener(BlurVideoView.VideoInfoListener videoInfoListener) {
        this.mVideoInfoListener = videoInfoListener;
    }

    /**
     * Returns the same value as getMediaDuration, and 0 when there is no player, both before the
     * first attach and after a detach.
     */
    public float getDuration() {if(mMediaView != null) return mMediaView.getMediaDuration();else return 0;}

    public float getVolume() {if(mMediaView != null) return mMediaView.getMediaVolume(); else return 0;}

    public float getMediaDuration() {
        if(mMediaView != null) return mMediaView.getMediaDuration();
        else return 0;
    }

    /**
     * Returns null, not false, when there is no player.
     */
    public Boolean isAutoPlay() {
        if(mMediaView != null) return mMediaView.getAutoplay();
        else return null;
    }
}
