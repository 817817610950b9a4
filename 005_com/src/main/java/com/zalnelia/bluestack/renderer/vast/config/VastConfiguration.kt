/*
 * Holds what the VAST chain gives one ad: tracker lists by event, the media file, companions,
 * verification data and timing. The player updates progress and duration and then calls
 * updateProgressEvents. That method works out which quartile, fractional and absolute-offset
 * trackers are due and hands the unsent ones to VastEventService. The object is Parcelable. The
 * parcel constructor and writeToParcel must handle the fields in exactly the same order, and both
 * take the fifteen plain tracker lists from trackerLists so that this order is shared.
 */
package com.zalnelia.bluestack.renderer.vast.config

import android.os.Parcel
import android.os.Parcelable
import com.zalnelia.bluestack.renderer.vast.services.VastEventService

/**
 * What a VAST document (and the wrappers leading to it) gives the player: the media file, the
 * tracking URLs by event, companions, durations and the playback progress.
 */
class VastConfiguration() : Parcelable {
    val errorTrackers = mutableListOf<VastTracker>()
    val clickTrackers = mutableListOf<VastTracker>()
    val skipTrackers = mutableListOf<VastTracker>()
    val closeTrackers = mutableListOf<VastTracker>()
    val completeTrackers = mutableListOf<VastTracker>()
    val resumeTrackers = mutableListOf<VastTracker>()
    val pauseTrackers = mutableListOf<VastTracker>()
    val impressionTrackers = mutableListOf<VastTracker>()
    val startTrackers = mutableListOf<VastTracker>()
    val firstQuartileTrackers = mutableListOf<VastTracker>()
    val middlePointTrackers = mutableListOf<VastTracker>()
    val thirdQuartileTrackers = mutableListOf<VastTracker>()
    val muteTrackers = mutableListOf<VastTracker>()
    val unMuteTrackers = mutableListOf<VastTracker>()
    val rewindTrackers = mutableListOf<VastTracker>()
    /**
     * Absolute trackers fire at a fixed offset in ms. Fraction trackers fire at a share of the
     * duration, so only fraction trackers and quartiles need a known duration.
     */
    val absoluteProgressTrackers = mutableListOf<AbsoluteProgress>()
    val fractionTrackers = mutableListOf<FractionalProgress>()

    /** Skip offset of the linear creative in ms, null when the VAST gives none. */
    var skipDelay: Int? = null

    /** Duration in ms, null until the VAST or the player gives one. */
    var duration: Int? = null
    var clickThroughUrl: String? = null
    var mediaFile: MediaFile? = null

    /** Playback position in ms. */
    var progress: Int = 0
    var landscapeCompanionAd: CompanionAdConfiguration? = null
    var portraitCompanionAd: CompanionAdConfiguration? = null
    var advertiseVerification: AdvertiseVerification? = null

    /**
     * Requests the quartile and progress trackers that the current progress has reached; each is
     * requested once.
     */
    fun updateProgressEvents() {
        val due = mutableListOf<VastTracker>()
        val length = duration
        // With no duration, or a duration of zero, no fraction can be computed, so only
        // absolute-offset trackers can be due. Example: duration 20000 and progress 10500 give a
        // fraction of 0.525, so first-quartile and midpoint trackers are due but third-quartile
        // trackers are not.
        if (length != null && length > 0) {
            val fraction = progress.toFloat() / length
            if (fraction >= 0.25f) due.addAll(firstQuartileTrackers)
            if (fraction >= 0.5f) due.addAll(middlePointTrackers)
            if (fraction >= 0.75f) due.addAll(thirdQuartileTrackers)
            due.addAll(fractionTrackers.filter { fraction >= it.fraction })
        }
        // Compared in ms against the raw playback position, whether or not a duration is known.
        due.addAll(absoluteProgressTrackers.filter { progress >= it.offset })
        // Trackers already sent are dropped here. trackEvents marks the rest as tracked, so a
        // later call with more progress adds only the newly reached ones.
        val pending = due.filter { !it.isTracked }
        if (pending.isNotEmpty()) {
            // No error code, context or user agent is passed. progress fills the playhead macro
            // and the media URL fills the asset macro.
            VastEventService.getInstance().trackEvents(pending, null, progress, mediaFile?.mediaUrl, null, null)
        }
    }

    /**
     * Builds a new list on each call, but always holds the same fifteen lists in the same order,
     * which keeps reading and writing in step.
     */
    private fun trackerLists() = listOf(
        errorTrackers, clickTrackers, skipTrackers, closeTrackers, completeTrackers, resumeTrackers,
        pauseTrackers, impressionTrackers, startTrackers, firstQuartileTrackers, middlePointTrackers,
        thirdQuartileTrackers, muteTrackers, unMuteTrackers, rewindTrackers
    )

    /**
     * The response carrying this configuration goes to the full-screen activity in an intent.
     */
    private constructor(p: Parcel) : this() {
        trackerLists().forEach { p.readTypedList(it, VastTracker.CREATOR) }
        p.readTypedList(absoluteProgressTrackers, AbsoluteProgress.CREATOR)
        p.readTypedList(fractionTrackers, FractionalProgress.CREATOR)
        // readValue pairs with writeValue, so a null Int stays null through the parcel instead of
        // becoming 0.
        skipDelay = p.readValue(Int::class.java.classLoader) as Int?
        duration = p.readValue(Int::class.java.classLoader) as Int?
        clickThroughUrl = p.readString()
        mediaFile = p.readParcelable(MediaFile::class.java.classLoader)
        progress = p.readInt()
        landscapeCompanionAd = p.readParcelable(CompanionAdConfiguration::class.java.classLoader)
        portraitCompanionAd = p.readParcelable(CompanionAdConfiguration::class.java.classLoader)
        // AdvertiseVerification is not Parcelable, so a 0/1 flag says whether its three strings
        // follow.
        if (p.readInt() == 1) {
            advertiseVerification = AdvertiseVerification(p.readString(), p.readString(), p.readString())
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        trackerLists().forEach { dest.writeTypedList(it) }
        dest.writeTypedList(absoluteProgressTrackers)
        dest.writeTypedList(fractionTrackers)
        dest.writeValue(skipDelay)
        dest.writeValue(duration)
        dest.writeString(clickThroughUrl)
        dest.writeParcelable(mediaFile, flags)
        dest.writeInt(progress)
        dest.writeParcelable(landscapeCompanionAd, flags)
        dest.writeParcelable(portraitCompanionAd, flags)
        val verification = advertiseVerification
        dest.writeInt(if (verification == null) 0 else 1)
        if (verification != null) {
            dest.writeString(verification.vendor)
            dest.writeString(verification.verificationParams)
            dest.writeString(verification.verificationScriptUrl)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastConfiguration> {
            override fun createFromParcel(source: Parcel) = VastConfiguration(source)
            override fun newArray(size: Int) = arrayOfNulls<VastConfiguration>(size)
        }
    }
}
