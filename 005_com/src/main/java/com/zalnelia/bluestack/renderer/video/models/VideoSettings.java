/*
 * Holds the options for a blurred-background video (autoplay, audio mode, blur, radius, overlay
 * opacity and an optional reward) and carries them between Android components as a Parcelable. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. Integer flags become booleans by comparing with 1. Opacity is kept as text and
 * parsed to a float on every read.
 */
package com.zalnelia.bluestack.renderer.video.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.rewardedvideo.Reward;

//Class to create Video Settings
public class VideoSettings implements Parcelable {
    /**
     * Only the value 1 reads as on in isAutoplay; any other number counts as off.
     */
    private Integer autoplay = 1; // 1 - on, 0 - off
    private String audio = "muted"; // auto | on | muted
    private Integer blur = 1; // 1 - on, 0 - off
    private String radius = "15";
    private String opacity = "0";

    private Reward reward;

    public VideoSettings() {
    }

    /**
     * Must read in the same sequence and with the same read calls as writeToParcel; readValue
     * keeps the Integer flags boxed on the round trip.
     */
    protected VideoSettings(Parcel in) {
        autoplay = (Integer) in.readValue(Integer.class.getClassLoader());
        audio = in.readString();
        blur = (Integer) in.readValue(Integer.class.getClassLoader());
        radius = in.readString();
        opacity = in.readString();
        reward = in.readParcelable(Reward.class.getClassLoader());
    }

    public boolean isAutoplay() {
        return autoplay == 1;
    }

    public void setAutoplay(Integer autoplay) {
        this.autoplay = autoplay;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public boolean isBlur() {
        return blur == 1;
    }

    public void setBlur(Integer blur) {
        this.blur = blur;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    /**
     * Parses the stored text on each call: "0.5" yields 0.5, and a non-numeric string such as
     * "abc" falls back to 0.0.
     */
    public float getOpacity() {
        try {
            return Float.valueOf(this.opacity);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "Autoplay=" + autoplay +
                ", Audio='" + audio + '\'' +
                ", Blur=" + blur +
                ", Radius='" + radius + '\'' +
                ", Opacity='" + opacity + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout that the Parcel constructor expects.
        dest.writeValue(autoplay);
        dest.writeString(audio);
        dest.writeValue(blur);
        dest.writeString(radius);
        dest.writeString(opacity);
        dest.writeParcelable(reward, flags);
    }

    /**
     * The Android framework uses this to rebuild instances and arrays when a VideoSettings is
     * unparcelled.
     */
    public static final Creator<VideoSettings> CREATOR = new Creator<VideoSettings>() {
        @Override
        public VideoSettings createFromParcel(Parcel in) {
            return new VideoSettings(in);
        }

        @Override
        public VideoSettings[] newArray(int size) {
            return new VideoSettings[size];
        }
    };

    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
