package com.zalnelia.bluestack.rewarded

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.WeakRefFactory
import com.zalnelia.bluestack.adloader.AdRequest
import com.zalnelia.bluestack.adloader.RewardedAdLoader
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationRewardedAd
import com.zalnelia.bluestack.util.DebugLog

/**
 * RewardedAd is used to load and show rewarded ads.
 */
class RewardedAd(
    activity: Activity,

    /**
     * The placement ID used to identify this rewarded ad.
     */
    val placementId: String,
) {
    companion object {
        const val TAG = "RewardedAd"
    }

    /**
     * The listener that will handle rewarded ad events.
     */
    @get:VisibleForTesting
    var rewardedAdListener: RewardedAdListener? = null
        /**
         * Callers set the listener through setRewardedAdListener(). destroy() clears it.
         */
        private set

    /**
     * The setter stays public because MediationRewardedAdCallbacks writes CLOSED on dismiss.
     */
    @get:VisibleForTesting
    @set:VisibleForTesting
    var adState = AdState.NONE

    @get:VisibleForTesting
    var mediationRewardedAd: MediationRewardedAd? = null
        /**
         * The internal setter lets MediationRewardedAdCallbacks clear the ad once it is dismissed.
         */
        internal set

    @get:VisibleForTesting
    internal var rewardedAdLoader: RewardedAdLoader? = null
        private set

    /**
     * A weak reference keeps the Activity from being held alive. Once it is collected, load() and
     * show() report failures and a new instance is needed.
     */
    private val activityWeakRef = WeakRefFactory.weakRef(activity)

    /**
     * When LOADED, a repeated load() fires onAdLoaded() again instead of requesting another ad.
     * NONE and CLOSED fall to the else branch and allow a new request.
     */
    private fun canLoadAd(): Boolean = when (adState) {
        AdState.LOADED -> {
            rewardedAdListener?.onAdLoaded()
            false
        }

        AdState.LOADING -> {
            DebugLog.d(TAG, "A rewarded ad load request is already in progress")
            false
        }

        AdState.DISPLAYING -> {
            DebugLog.d(TAG, "A rewarded ad is already being displayed")
            false
        }

        else -> true
    }

    private fun requestAd(activity: Activity, requestOptions: RequestOptions? = null) {
        rewardedAdLoader = RewardedAdLoader.createRewardedAdLoader(
            activity = activity,
            adRequest = AdRequest(
                placementId = placementId,
                requestOptions = requestOptions,
            ),
            mediationLoadListener = object : MediationAdLoadListener<MediationRewardedAd> {
                // The state and the mediation listener are set before onAdLoaded() fires, so
                // isReady() is true and show() works from inside that callback.
                override fun onLoad(mediationAd: MediationRewardedAd) {
                    DebugLog.d(TAG, "Rewarded ad loaded for placement: $placementId")
                    adState = AdState.LOADED
                    mediationRewardedAd = mediationAd
                    mediationRewardedAd?.setMediationRewardedAdListener(
                        MediationRewardedAdCallbacks(this@RewardedAd),
                    )
                    // The loader is dropped after each result, so rewardedAdLoader is non-null
                    // only while a request is in flight.
                    releaseAdLoader()
                    rewardedAdListener?.onAdLoaded()
                }

                override fun onFailure(exception: Exception) {
                    DebugLog.d(TAG, "Rewarded ad failed to load for placement: $placementId, error: ${exception.message}")
                    // Resetting to NONE lets a later load() pass canLoadAd().
                    adState = AdState.NONE
                    releaseAdLoader()
                    rewardedAdListener?.onAdFailedToLoad(exception)
                }
            },
        ).apply { load() }
    }

    private fun releaseAdLoader() {
        rewardedAdLoader?.release()
        rewardedAdLoader = null
    }

    /**
     * Load a rewarded ad with the provided [requestOptions].
     *
     * @param requestOptions request options for the provided ad
     */
    fun load(requestOptions: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")

        if (!canLoadAd()) return

        adState = AdState.LOADING
        val activity = activityWeakRef.get()
        if (activity == null) {
            rewardedAdListener?.onAdFailedToLoad(
                Exception("activity reference is null, please create a new instance of RewardedAd"),
            )
        } else {
            requestAd(activity, requestOptions)
        }
    }

    /**
     * Sets the listener that will handle rewarded ad events.
     */
    fun setRewardedAdListener(rewardedAdListener: RewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener
    }

    /**
     * Displays the rewarded ad.
     * If the ad is not ready, the listener is notified that the ad failed to display.
     */
    fun show() {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")
        if (isReady()) {
            val activity = activityWeakRef.get()
            if (activity == null) {
                rewardedAdListener?.onAdFailedToLoad(
                    Exception("activity reference is null, please create a new instance of RewardedAd"),
                )
            } else {
                // DISPLAYING is set before showing, so isReady() turns false, a second show() is
                // rejected, and canLoadAd() blocks load() during display.
                adState = AdState.DISPLAYING
                mediationRewardedAd?.show(activity)
            }
        } else {
            DebugLog.d(
                TAG,
                "show() failed for placement: $placementId, ad is not ready, currentState: $adState",
            )
            rewardedAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
        }
    }

    /**
     * @return Returns true if an ad is loaded and ready to be shown, false otherwise.
     */
    fun isReady(): Boolean = adState == AdState.LOADED

    /**
     * The destroy method is used to release any resources associated with the ad instance.
     * After the destroy method is called, the ad instance will be unavailable and should not
     * be used.
     */
    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        // The listener is cleared first, so nothing this instance does while releasing reaches the
        // caller.
        rewardedAdListener = null
        releaseAdLoader()
        mediationRewardedAd?.destroy()
        mediationRewardedAd = null
        adState = AdState.NONE
    }
}
