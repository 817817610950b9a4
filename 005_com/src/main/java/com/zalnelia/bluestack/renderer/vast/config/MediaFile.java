/*
 * Reads a VAST MediaFile node's width, height, type and text URL, plus whether its apiFramework is
 * VPAID, and carries these values across a Parcel. Only the parsed fields are parcelled and the
 * node is not, so an unparcelled MediaFile has a null node.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

import com.zalnelia.bluestack.sdk.perf.vast.util.VastElement;

import org.w3c.dom.Node;

public class MediaFile extends VastElement implements Parcelable {
    private static final List SUPPORTED_TYPES = Arrays.asList(new String[]{"video/mp4", "video/3gpp", "application/javascript"});

    /**
     * Boxed so the size can be null; writeValue and readValue keep that null across a Parcel.
     */
    private Integer width;
    private Integer height;
    private String mediaUrl;
    private String type;

    private boolean vpaid = false;
    /**
     * A video file's location (URL) and attributes, read from a VAST MediaFile node.
     *
     * @param node MediaFile node of Vast XML document
     */
    public MediaFile(final Node node) {
        super(node);
        this.width = getIntAttribute(this.node, "width");
        this.height = getIntAttribute(this.node, "height");
        this.type = getAttributeValue(this.node, "type");
        this.mediaUrl = getNodeValue(this.node);
        // vpaid is true only for the exact, case-sensitive value VPAID.
        if (getAttributeValue(this.node, "apiFramework") != null && "VPAID".equals(getAttributeValue(this.node, "apiFramework"))) {
            this.vpaid = true;
        }
    }

    protected MediaFile(Parcel parcel) {
        // No node exists when unparcelling, so the base class gets null.
        super(null);
        this.width = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.height = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.mediaUrl = parcel.readString();
        this.type = parcel.readString();
        // The flag travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        this.vpaid = parcel.readByte() != 0;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public boolean isVpaid() {
        return vpaid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MediaFile [");
        sb.append("mWidthDP=").append(this.width).append(", ");
        sb.append("mHeightDP=").append(this.height).append(", ");
        sb.append("mMediaUrl=").append(this.mediaUrl).append(", ");
        sb.append("mType=").append(this.type);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match the Parcel constructor: width, height, URL, type, VPAID flag.
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(mediaUrl);
        dest.writeString(type);
        dest.writeByte((byte) (vpaid ? 1 : 0));
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(final Parcel parcel) {
            return new MediaFile(parcel);
        }

        @Override
        public MediaFile[] newArray(final int i) {
            return new MediaFile[i];
        }
    };
}
