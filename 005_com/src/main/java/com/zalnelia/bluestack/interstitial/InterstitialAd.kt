package com.zalnelia.bluestack.interstitial

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.AdsFactoryProvider
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.error.AlreadyShownInterstitialError
import com.zalnelia.bluestack.listener.InterstitialListener
import com.zalnelia.bluestack.util.DebugLog
import java.lang.ref.WeakReference

/**
 * A class that represents an interstitial advertisement.
 *
 * Use this class to manage interstitial ads, including loading, displaying, and handling the state of the ad.
 * Make sure to keep a reference to this instance, and use the ad in the correct way.
 *
 * The ad can be used in following states
 * - [AdState] NONE - The ad has not been loaded or shown yet.
 * - [AdState] LOADED - The ad has been loaded and is ready to be shown.
 * - [AdState] DISPLAYING - The ad is currently being displayed.
 * - [AdState] CLOSED - The ad has been closed and cannot be shown again.
 *
 * @constructor Creates an instance of [InterstitialAd].
 * @param placementId The unique identifier for the ad placement.
 */
class InterstitialAd(activity: Activity, private val placementId: String) {
    private var interstitialAdListener: InterstitialAdListener? = null
    private var adsFactory: AdsFactory? = null
    private var adState: AdState = AdState.NONE
    /**
     * Only a weak reference is kept, so the ad does not keep the activity alive. Once the activity
     * is collected, load() reports a load failure.
     */
    private val activityWeakRef: WeakReference<Activity>

    companion object {
        private const val TAG = "InterstitialAd"
    }

    init {
        @Suppress("UNCHECKED_CAST")
        activityWeakRef = AdsFactoryProvider.createWeakReference(activity) as WeakReference<Activity>
    }

    /**
     * Sets up the ad factory and configures listeners for the ad.
     *
     * @param activity the activity context
     */
    private fun initialize(activity: Activity) {
        // A fresh factory is built on every load and replaces the previous one. If creation
        // returns null, the listener setup below is skipped.
        adsFactory = AdsFactoryProvider.createAdsFactoryForPlacement(activity, placementId)?.apply {
            setPlacementId(this@InterstitialAd.placementId)
        }

        adsFactory?.setInterstitialListener(object : InterstitialListener {
            override fun interstitialDidLoad() {
                DebugLog.d(TAG, "Interstitial loaded for placement: $placementId")
                adState = AdState.LOADED
                interstitialAdListener?.onAdLoaded()
            }

            override fun interstitialDidFail(adsException: Exception) {
                // Because show() sets DISPLAYING before displaying, a failure in that state is a
                // display failure. Any other failure counts as a load failure. Both reset to NONE
                // so load() can be retried.
                if (adState == AdState.DISPLAYING) {
                    DebugLog.d(TAG, "Interstitial failed to display for placement: $placementId, error: ${adsException.message}")
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToDisplay(adsException)
                } else {
                    DebugLog.d(TAG, "Interstitial failed to load for placement: $placementId, error: ${adsException.message}")
                    adState = AdState.NONE
                    interstitialAdListener?.onAdFailedToLoad(adsException)
                }
            }

            override fun interstitialDisappear() {
                DebugLog.d(TAG, "Interstitial dismissed for placement: $placementId")
                // CLOSED blocks show(), but load() still accepts it and starts a new load.
                adState = AdState.CLOSED
                interstitialAdListener?.onAdDismissed()
            }

            // The state stays DISPLAYING, which was already set by show().
            override fun interstitialDidShown() {
                DebugLog.d(TAG, "Interstitial displayed for placement: $placementId")
                interstitialAdListener?.onAdDisplayed()
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Interstitial clicked for placement: $placementId")
            interstitialAdListener?.onAdClicked()
        }
    }

    /**
     * Returns the ad placement ID. If the ad factory is not yet initialized, returns an empty string.
     */
    fun getPlacementId(): String {
        // Empty before the first load and after destroy(), since the factory is null then.
        return adsFactory?.placementId ?: ""
    }

    /**
     * Loads an interstitial ad with optional request options.
     *Utilize [AdState] to determine the current state of the ad.
     *
     * @param requestOptions Optional request filters to customize the ad request.
     */
    fun load(requestOptions: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")
        // LOADED re-sends onAdLoaded, so a repeated load still gets a callback. LOADING is dropped
        // with no callback. NONE, DISPLAYING and CLOSED all start a new load.
        when (adState) {
            AdState.LOADED -> {
                DebugLog.d(TAG, "load() skipped for placement: $placementId, an ad is already loaded")
                interstitialAdListener?.onAdLoaded()
                return
            }
            AdState.LOADING -> {
                DebugLog.d(TAG, "load() ignored for placement: $placementId, a load is already in progress")
                return
            }
            else -> adState = AdState.LOADING
        }
        // The old factory is released before initialize() replaces it.
        adsFactory?.releaseMemory()
        val activity = activityWeakRef.get()
        if (activity == null) {
            DebugLog.d(TAG, "load() failed for placement: $placementId, activity reference is null")
            interstitialAdListener?.onAdFailedToLoad(Exception("activity reference is null"))
        } else {
            initialize(activity)
            // Uses the preference-based overload only when options are given.
            requestOptions?.let { adsFactory?.loadInterstitial(it.toPreference(), false) } ?: adsFactory?.loadInterstitial(false)
        }
    }

    /**
     * Sets the listener for interstitial ad events.
     *
     * @param interstitialAdListener The listener to be set.
     */
    fun setInterstitialAdListener(interstitialAdListener: InterstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener
    }

    /**
     * Checks if the ad is ready to be shown.
     *
     * @return True if an ad is loaded and ready to be shown, false otherwise.
     */
    fun isReady(): Boolean {
        return adState == AdState.LOADED
    }

    /**
     * Displays the loaded interstitial ad if available.
     * Reports an AlreadyShownInterstitialError to the listener if the ad has already been shown.
     * Utilize [AdState] to determine the current state of the ad.
     */
    fun show() {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")
        when {
            // Both DISPLAYING and CLOSED count as already shown. A second show() on this instance
            // always fails until a new load succeeds.
            adState == AdState.DISPLAYING || adState == AdState.CLOSED -> {
                // Handle case where ad was already shown
                DebugLog.d(TAG, "show() failed for placement: $placementId, ad has already been shown")
                interstitialAdListener?.onAdFailedToDisplay(AlreadyShownInterstitialError())
            }
            isReady() -> {
                // Set before the display call so interstitialDidFail can tell a display failure
                // from a load failure.
                adState = AdState.DISPLAYING
                adsFactory?.displayInterstitial()
            }
            else -> {
                DebugLog.d(TAG, "show() failed for placement: $placementId, ad is not ready, currentState: $adState")
                // NONE and LOADING end here with a generic error.
                interstitialAdListener?.onAdFailedToDisplay(Exception("Ad is not ready"))
            }
        }
    }

    /**
     * Frees memory by releasing resources associated with the ad.
     * Should be called when the ad is no longer needed to avoid memory leaks.
     */
    fun destroy() {
        // Clears the activity reference as well, so any later load() on this instance reports a
        // failure.
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        adsFactory?.releaseMemory()
        adsFactory = null
        interstitialAdListener = null
        adState = AdState.NONE
        activityWeakRef.clear()
    }

    /**
     * Test hooks that bypass the load and show flow.
     */
    @VisibleForTesting
    internal fun setAdState(adState: AdState) {
        this.adState = adState
    }

    @VisibleForTesting
    internal fun getInterstitialAdListener(): InterstitialAdListener? {
        return interstitialAdListener
    }

    @VisibleForTesting
    internal fun setAdsFactory(adsFactory: AdsFactory) {
        this.adsFactory = adsFactory
    }

    @VisibleForTesting
    fun getAdState(): AdState {
        return adState
    }

    @VisibleForTesting
    internal fun getAdsFactory(): AdsFactory? {
        return adsFactory
    }
}
