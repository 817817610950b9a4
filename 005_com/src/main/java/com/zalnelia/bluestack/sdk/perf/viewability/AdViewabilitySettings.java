package com.zalnelia.bluestack.sdk.perf.viewability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When an ad counts as viewable: the visible size ("WxH"), the visible percent, the time in
 * seconds it must stay so, and the least alpha. The values come as strings from the ad server
 * ("viewabilitySettings") or ViewabilitySettingsFactory; ViewSnapshot and ViewabilityTracker read
 * them as numbers through the getters below. A value that does not parse reads as 0.
 */
public class AdViewabilitySettings implements Parcelable {

    private String mSize;
    private String mPercent;
    private String mPeriod;
    private String mAlpha;

    public static final Creator<AdViewabilitySettings> CREATOR = new Creator<AdViewabilitySettings>() {
        @Override
        public AdViewabilitySettings createFromParcel(Parcel in) {
            return new AdViewabilitySettings(in);
        }

        @Override
        public AdViewabilitySettings[] newArray(int size) {
            return new AdViewabilitySettings[size];
        }
    };

    public AdViewabilitySettings() {
    }

    protected AdViewabilitySettings(Parcel in) {
        mSize = in.readString();
        mPercent = in.readString();
        mPeriod = in.readString();
        mAlpha = in.readString();
    }

    public void setSize(String size) {
        mSize = size;
    }

    public void setPercent(String percent) {
        mPercent = percent;
    }

    public void setPeriod(String period) {
        mPeriod = period;
    }

    public void setAlpha(String alpha) {
        mAlpha = alpha;
    }

    /**
     * The least alpha, e.g. "0.6".
     */
    public float getMinAlpha() {
        try {
            return Float.parseFloat(mAlpha);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * The least visible height, the part after "x" of the size.
     */
    public int getMinHeight() {
        return sizePart(1);
    }

    /**
     * The least visible percent, e.g. "50".
     */
    public int getMinPercent() {
        return toInt(mPercent);
    }

    /**
     * The time the ad must stay visible, in milliseconds: a period of "1" gives 1000.
     */
    public int getDurationMillis() {
        try {
            return (int) (Float.parseFloat(mPeriod) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The least visible width, the part before "x" of the size.
     */
    public int getMinWidth() {
        return sizePart(0);
    }

    private int sizePart(int index) {
        if (mSize == null) {
            return 0;
        }
        String[] parts = mSize.split("x");
        return parts.length == 2 ? toInt(parts[index]) : 0;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSize);
        dest.writeString(mPercent);
        dest.writeString(mPeriod);
        dest.writeString(mAlpha);
    }
}
