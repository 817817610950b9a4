/*
 * Holds video display options (autoplay, audio mode, blur, blur radius, opacity) plus an optional
 * Reward, and passes them between Android components as a Parcelable. The constructor sets
 * defaults that setters can overwrite. Integer flags read back as booleans, and radius and opacity
 * are stored as text and parsed into floats on each get. writeToParcel and the Parcel constructor
 * must handle fields in the same order.
 */
package com.zalnelia.bluestack.sdk.perf.video.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;

public class VideoSettings implements Parcelable {

    public static final String AUDIO_MODE_AUTO = "auto";
    public static final String AUDIO_MODE_ON = "on";
    public static final String AUDIO_MODE_MUTED = "muted";

    private Integer mAutoplay;

    private String mAudio;

    private Integer mBlur;

    private String mRadius;

    private String mOpacity;

    private Reward reward;

    /**
     * Defaults: autoplay and blur on, audio muted, radius "15", opacity "0", and no reward.
     */
    public VideoSettings() {
        mAutoplay = 1;
        mAudio = AUDIO_MODE_MUTED;
        mBlur = 1;
        mRadius = "15";
        mOpacity = "0";
    }

    public boolean getAutoplay() {
        // Only exactly 1 counts as true, so a stored 0 or 2 both read as false.
        return mAutoplay == 1;
    }

    public void setAutoplay(Integer autoplay) {
        mAutoplay = autoplay;
    }

    public String getAudio() {
        return mAudio;
    }

    public void setAudio(String audio) {
        mAudio = audio;
    }

    public boolean getBlur() {
        return mBlur == 1;
    }

    public void setBlur(Integer blur) {
        mBlur = blur;
    }

    public float getRadius() {
        float radius = 0.0f;
        // A non-numeric string such as "abc" leaves the 0.0f fallback in place instead of
        // throwing, while "15" gives 15.0f.
        try {
            radius = Float.valueOf(mRadius);
        } catch(NumberFormatException e) {
        }
        return radius;
    }

    public void setRadius(String radius) {
        mRadius = radius;
    }

    public float getOpacity() {
        float opacity = 0.0f;
        try {
            // Same fallback as getRadius: unparsable text yields 0.0f.
            opacity = Float.valueOf(mOpacity);
        } catch(NumberFormatException e) {
        }
        return opacity;
    }

    public void setOpacity(String opacity) {
        mOpacity = opacity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeValue records a type tag with the value, so the constructor's readValue can restore
        // a null Integer.
        parcel.writeValue(mAutoplay);
        parcel.writeString(mAudio);
        parcel.writeValue(mBlur);
        parcel.writeString(mRadius);
        parcel.writeString(mOpacity);
        parcel.writeParcelable(reward, i);
    }

    /**
     * Reads each field in the order writeToParcel wrote it. Reordering either side would shift
     * every later field into the wrong member.
     */
    protected VideoSettings(Parcel parcel) {
        mAutoplay = (Integer) parcel.readValue(Integer.class.getClassLoader());
        mAudio = parcel.readString();
        mBlur = (Integer) parcel.readValue(Integer.class.getClassLoader());
        mRadius = parcel.readString();
        mOpacity = parcel.readString();
        reward = parcel.readParcelable(Reward.class.getClassLoader());
    }

    /**
     * Android rebuilds instances through this static CREATOR. Each overridden method forwards to a
     * public helper.
     */
    public static final Creator<VideoSettings> CREATOR =
        new Creator<VideoSettings>() {
            public VideoSettings parseFromParcel(Parcel parcel) {
                return new VideoSettings(parcel);
            }

            public com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings[] allocateArray(int paramInt) {
                return new VideoSettings[paramInt];
            }

            @Override
            public VideoSettings[] newArray(int paramInt) {
                return allocateArray(paramInt);
            }

            @Override
            public VideoSettings createFromParcel(Parcel parcel) {
                return parseFromParcel(parcel);
            }
        };

    public void setAdvertiseReward(Reward reward) {
        this.reward = reward;
    }

    public Reward getAdvertiseReward() {
        return this.reward;
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
            "Autoplay=" + mAutoplay +
            ", Audio='" + mAudio + '\'' +
            ", Blur=" + mBlur +
            ", Radius='" + mRadius + '\'' +
            ", Opacity='" + mOpacity + '\'' +
            '}';
    }
}
