/*
 * Holds one VAST companion ad's size, resource, click-through URL and two tracker lists, and
 * carries them across a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order. toString prints the tracker URLs and the fields as text.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Configuration class with companion resource and tracking properties.
 *
 */
public class CompanionAdConfiguration implements Parcelable {
    private final int width;
    private final int height;
    private final VastResource resource;
    private final String clickThroughUrl;
    /**
     * Raw lists, read as VastTracker in toString and unparcelled with VastTracker's class loader;
     * the constructor keeps the caller's lists by reference.
     */
    private final List clickTrackers;
    private final List creativeViewTrackers;

    public CompanionAdConfiguration(int width, int height, VastResource resource, String clickThroughUrl,
            List clickTrackers, List creativeViewTrackers) {
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.clickThroughUrl = clickThroughUrl;
        this.clickTrackers = clickTrackers;
        this.creativeViewTrackers = creativeViewTrackers;
    }

    protected CompanionAdConfiguration(Parcel p) {
        this.width = p.readInt();
        this.height = p.readInt();
        // Reads must follow writeToParcel's order exactly: width, height, resource, URL, click
        // trackers, creative-view trackers.
        this.resource = p.readParcelable(VastResource.class.getClassLoader());
        this.clickThroughUrl = p.readString();
        // Each list is rebuilt into a fresh ArrayList when unparcelled.
        this.clickTrackers = new ArrayList();
        p.readList(clickTrackers, VastTracker.class.getClassLoader());
        this.creativeViewTrackers = new ArrayList();
        p.readList(creativeViewTrackers, VastTracker.class.getClassLoader());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public VastResource getResource() {
        return resource;
    }

    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List getClickTrackers() {
        return clickTrackers;
    }

    public List getCreativeViewTrackers() {
        return creativeViewTrackers;
    }

    @Override
    public String toString() {
        // return the string
        StringBuilder sb = new StringBuilder();
        sb.append("\n CompanionAdConfiguration [");
        sb.append("mClickTrackers=");
        // Each tracker URL is followed by " ,  "; these loops and resource.toString() need
        // non-null lists and a non-null resource.
        for (Iterator<VastTracker> it = clickTrackers.iterator(); it.hasNext();) {
            VastTracker o = it.next();
            sb.append(o.getUrl()).append(" , ").append(" ");
        }
        sb.append("\n mCreativeViewTrackers=");
        for (Iterator<VastTracker> it = creativeViewTrackers.iterator(); it.hasNext();) {
            VastTracker o = it.next();
            sb.append(o.getUrl()).append(" , ").append(" ");
        }
        sb.append("\n mWidthDP=").append(width);
        sb.append("\n mHeightDP=").append(height);
        sb.append("\n mResource=").append(resource.toString());
        sb.append("\n mClickThroughUrl=").append(clickThroughUrl);
        sb.append("]");
        return sb.toString();
    }

    public static final Parcelable.Creator<CompanionAdConfiguration> CREATOR = new Parcelable.Creator<CompanionAdConfiguration>() {
        @Override
        public CompanionAdConfiguration createFromParcel(final Parcel source) {
            return new CompanionAdConfiguration(source);
        }

        @Override
        public CompanionAdConfiguration[] newArray(final int size) {
            return new CompanionAdConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(resource, flags);
        dest.writeString(clickThroughUrl);
        // writeList writes each element with writeValue, so the trackers must be types a Parcel
        // can write, such as Parcelable.
        dest.writeList(clickTrackers);
        dest.writeList(creativeViewTrackers);
    }
}
