package com.zalnelia.bluestack.sdk.appsfire.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalnelia.bluestack.sdk.appsfire.global.GlobalDefaults;
import com.zalnelia.bluestack.sdk.appsfire.model.LanguageStrings;
import com.zalnelia.bluestack.sdk.perf.video.util.BlurVideoView;
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the native ad: call-to-action text, image download to a local file, and the video
 * view of a native video ad.
 */
public class AppsfireHelper {

    /**
     * Texts by language code ("en", "fr"...). Null until set; readers then use GlobalDefaults.
     */
    public static Map<String, LanguageStrings> localizedStrings;

    private static AppsfireHelper sInstance;

    private Context mContext;

    private AppsfireHelper() {
    }

    public static synchronized AppsfireHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AppsfireHelper();
        }
        return sInstance;
    }

    /**
     * Keeps the application context, used when a later call passes no context.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * A missing text or the download-now key gives the download-now text of the device language,
     * else the default one.
     */
    public String getCallToActionText(String ctaValue) {
        if (ctaValue == null || ctaValue.isEmpty() || ctaValue.equals(GlobalDefaults.downloadNowKey)) {
            String language = Locale.getDefault().getLanguage();
            if (localizedStrings != null && localizedStrings.get(language) != null) {
                return localizedStrings.get(language).getDownloadNowString();
            }
            return GlobalDefaults.defaultCtaText;
        }
        return ctaValue;
    }

    /**
     * Downloads the image at url into the image cache and hands its file path to the callback, on
     * the main thread.
     */
    public void downloadImage(Context context, String url, final ImageLoadCallback callback) {
        Context loadContext = context != null ? context : mContext;
        if (loadContext == null || url == null || url.isEmpty()) {
            callback.onFailure(new IllegalArgumentException("No context or image url"));
            return;
        }
        try {
            Glide.with(loadContext).downloadOnly().load(url).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File file, @Nullable Transition<? super File> transition) {
                    callback.onSuccess(file.getAbsolutePath());
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    callback.onFailure(new Exception("Image download failed: " + url));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Same as downloadImage: a cached image is served from the cache.
     */
    public void loadImage(Context context, String url, ImageLoadCallback callback) {
        downloadImage(context, url, callback);
    }

    /**
     * Builds the video view of a native video ad. autoplay 1 starts playback once prepared; the
     * screenshot, if any, is shown until the video runs.
     */
    public static View createVideoView(Context context, String videoUrl, int autoplay, Bitmap screenshot) {
        final VideoSettings settings = new VideoSettings();
        settings.setAutoplay(autoplay);
        final BlurVideoView videoView = new BlurVideoView(context, settings, Color.BLACK);
        videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (screenshot != null) {
            videoView.setCoverPlaceholder(screenshot);
        }
        videoView.setVideoListener(new BlurVideoView.VideoListener() {
            @Override
            public void videoPlay(boolean firstTime) {
            }

            @Override
            public void videoPaused() {
            }

            @Override
            public void videoResumed() {
            }

            @Override
            public void videoCompleted() {
            }

            @Override
            public void videoClicked() {
            }

            @Override
            public void videoPrepared() {
                if (settings.getAutoplay()) {
                    videoView.play();
                }
            }

            @Override
            public void videoProgress(int progress) {
            }

            @Override
            public void videoError() {
            }
        });
        videoView.setMediaData(videoUrl);
        return videoView;
    }

    public interface ImageLoadCallback {

        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }
}
