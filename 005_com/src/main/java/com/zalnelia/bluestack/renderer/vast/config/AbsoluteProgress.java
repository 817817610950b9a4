package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tracker for when an absolute/exact playTime offset has been reached.
 *
 */
public class AbsoluteProgress extends VastTracker implements Comparable<AbsoluteProgress>, Parcelable {
    private int offset;

    /**
     * To track progress based on an absolute / exact playTime offset.
     *
     * @param url The URL to track
     * @param ms The playTime offset
     */
    public AbsoluteProgress(final String url, final int ms) {
        super(url);
        this.offset = ms;
    }

    /**
     * Reads the superclass fields first, then the offset, matching the order in writeToParcel.
     */
    protected AbsoluteProgress(Parcel p) {
        super(p);
        offset = p.readInt();
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int compareTo(final AbsoluteProgress o) {
        // Orders trackers by ascending offset in milliseconds, e.g. 5000 sorts before 10000, and
        // equal offsets compare as 0.
        return (this.getOffset() - o.getOffset());
    }

    public static final Parcelable.Creator<AbsoluteProgress> CREATOR = new Parcelable.Creator<AbsoluteProgress>() {
        @Override
        public AbsoluteProgress createFromParcel(final Parcel source) {
            return new AbsoluteProgress(source);
        }

        @Override
        public AbsoluteProgress[] newArray(final int size) {
            return new AbsoluteProgress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(offset);
    }
}
