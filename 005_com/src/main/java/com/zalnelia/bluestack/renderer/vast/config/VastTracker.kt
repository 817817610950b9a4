/*
 * One tracking URL with an optional identifier and a sent flag that only setTracked can raise. The
 * flag travels with the parcel, so a tracker that was already sent is not sent again after it
 * crosses.
 */
package com.zalnelia.bluestack.renderer.vast.config

import android.os.Parcel
import android.os.Parcelable

/**
 * A VAST tracking URL; once requested it is marked tracked and is not requested again.
 */
open class VastTracker(
    val identifier: String?,
    val url: String,
) : Parcelable {
    var isTracked = false
        private set

    constructor(url: String) : this(null, url)

    /**
     * Protected so that subclasses can build on it. A null url read from the parcel becomes an
     * empty string.
     */
    protected constructor(p: Parcel) : this(p.readString(), p.readString() ?: "") {
        isTracked = p.readByte().toInt() != 0
    }

    fun setTracked() {
        isTracked = true
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(url)
        dest.writeByte(if (isTracked) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastTracker> {
            override fun createFromParcel(source: Parcel) = VastTracker(source)

            override fun newArray(size: Int) = arrayOfNulls<VastTracker>(size)
        }
    }
}
