/*
 * Parcelable description of a companion's creative resource. The two enums are written by name and
 * rebuilt with valueOf, and a null enum stays null.
 */
package com.zalnelia.bluestack.renderer.vast.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A companion's creative resource: for a static image, the image URL.
 */
class VastResource(
    val url: String?,
    val kind: Kind?,
    val type: Type?,
    val width: Int,
    val height: Int,
) : Parcelable {
    enum class Kind { STATIC_RESOURCE }

    enum class Type { IMAGE }

    override fun describeContents() = 0

    /**
     * The order url, kind, type, width, height must match the reads in CREATOR.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(kind?.name)
        dest.writeString(type?.name)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun toString() = "VastResource [url=$url, kind=$kind, type=$type, width=$width, height=$height]"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastResource> {
            override fun createFromParcel(source: Parcel) = VastResource(
                source.readString(),
                source.readString()?.let { Kind.valueOf(it) },
                source.readString()?.let { Type.valueOf(it) },
                source.readInt(),
                source.readInt(),
            )

            override fun newArray(size: Int) = arrayOfNulls<VastResource>(size)
        }
    }
}
