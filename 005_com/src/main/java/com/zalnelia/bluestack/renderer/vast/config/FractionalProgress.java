package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tracker for when a fractional playTime offset (based on Video duration)
 * has been reached.
 *
 */
public class FractionalProgress extends VastTracker implements Comparable<FractionalProgress>, Parcelable {
    /**
     * The field is public and mutable, so its value can change after the tracker has been sorted.
     */
    public float fraction;

    /**
     * To track progress based on a fractional playTime offset (based on Video duration).
     *
     * @param url The URL to track
     * @param fraction  The fraction offset (in decimal-points ex. 0.34 = 34%)
     */
    public FractionalProgress(final String url, final float fraction) {
        super(url);
        this.fraction = fraction;
    }

    /**
     * Reads the superclass fields first, then the fraction, matching the order in writeToParcel.
     */
    protected FractionalProgress(Parcel p) {
        super(p);
        this.fraction = p.readFloat();
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    public int compareTo(final FractionalProgress o) {
        // The floats are widened to double for the comparison. Trackers sort ascending, e.g. 0.25
        // before 0.5, and NaN sorts after every number.
        return Double.compare(this.getFraction(), o.getFraction());
    }

    public static final Parcelable.Creator<FractionalProgress> CREATOR = new Parcelable.Creator<FractionalProgress>() {
        @Override
        public FractionalProgress createFromParcel(final Parcel source) {
            return new FractionalProgress(source);
        }

        @Override
        public FractionalProgress[] newArray(final int size) {
            return new FractionalProgress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(fraction);
    }

    @Override
    public String toString() {
        return "FractionalProgress{" + "mFraction=" + fraction + '}';
    }
}
