package com.zalnelia.bluestack.appopen

import android.app.Activity
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.adloader.AdRequest
import com.zalnelia.bluestack.adloader.AppOpenAdLoader
import com.zalnelia.bluestack.mediation.AdLifecycle
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.util.DebugLog

@Keep
class AppOpenAd(internal val placementId: String) {
    companion object {
        private const val TAG = "AppOpenAd"
    }

    @VisibleForTesting
    var adState = AdState.NONE

    @VisibleForTesting
    var mediationAppOpenAd: AdLifecycle? = null

    @VisibleForTesting
    var appOpenAdListener: AppOpenAdListener? = null

    @VisibleForTesting
    internal var appOpenAdLoader: AppOpenAdLoader? = null

    /**
     * Calling this again finds null and does nothing; clearing the field stops a finished loader
     * from being retained.
     */
    private fun releaseAdLoader() {
        appOpenAdLoader?.release()
        appOpenAdLoader = null
    }

    /**
     * This function will be called from the Publisher to load the AppOpenAd.
     *
     * @param activity Instance of [Activity].
     * @param requestOptions Contains information about Ad request can be parsed, default value is null.
     */
    fun load(
        activity: Activity,
        requestOptions: RequestOptions? = null
    ) {
        DebugLog.d(TAG, "load() called for placement: $placementId, currentState: $adState")
        // Already loaded: notify the listener again
        if (adState == AdState.LOADED) {
            DebugLog.d(TAG, "load() skipped for placement: $placementId, an ad is already loaded")
            appOpenAdListener?.onAdLoaded()
            return
        }

        // Ignore while AppOpenAd is loading or displaying
        if (adState == AdState.LOADING || adState == AdState.DISPLAYING) {
            DebugLog.d(TAG, "load() ignored for placement: $placementId, currentState: $adState")
            return
        }

        // Set before the loader starts, so another load() during the request is ignored.
        adState = AdState.LOADING

        // Build AdRequest
        val adRequest = AdRequest(placementId = placementId, requestOptions = requestOptions)

        // Load AdRequest through AppOpenAdLoader
        val loader = AppOpenAdLoader.create(
            activity,
            adRequest,
            object : MediationAdLoadListener<AdLifecycle> {
                override fun onFailure(exception: Exception) {
                    DebugLog.d(TAG, "App-open ad failed to load for placement: $placementId, error: ${exception.message}")
                    // Back to NONE so a later load() can retry.
                    adState = AdState.NONE
                    releaseAdLoader()
                    appOpenAdListener?.onAdFailedToLoad(exception)
                }

                override fun onLoad(mediationAd: AdLifecycle) {
                    DebugLog.d(TAG, "App-open ad loaded for placement: $placementId")
                    adState = AdState.LOADED
                    mediationAppOpenAd = mediationAd
                    // The display listener is attached before onAdLoaded, so display events from a
                    // show() made inside that callback still reach this instance.
                    mediationAppOpenAd?.setListener(AppOpenAdDisplayListener(this@AppOpenAd))
                    releaseAdLoader()
                    appOpenAdListener?.onAdLoaded()
                }
            }
        )
        loader.load()
        appOpenAdLoader = loader
    }

    /**
     * Returns true if the publisher can display AppOpenAd, false otherwise.
     *
     * @return True if the ad has been successfully loaded.
     */
    fun isReady() = adState == AdState.LOADED

    /**
     * This function will be called from the Publisher to show the AppOpenAd.
     *
     * @param activity Instance of [Activity].
     */
    fun show(activity: Activity) {
        DebugLog.d(TAG, "show() called for placement: $placementId, currentState: $adState")
        // Check if AppOpenAd isReady
        if (!isReady()) {
            DebugLog.d(TAG, "show() failed for placement: $placementId, ad is not ready, currentState: $adState")
            appOpenAdListener?.onAdFailedToDisplay(Exception("Please load an ad first"))
            return
        }

        // Stays DISPLAYING until the display listener reports dismissal; load() is ignored
        // meanwhile.
        adState = AdState.DISPLAYING
        mediationAppOpenAd?.initialize(activity)
    }

    /**
     * This function will be called from the Publisher to release all resources associated with AppOpenAd.
     */
    fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        // Cleared first, so teardown sends no callbacks to the publisher.
        appOpenAdListener = null
        releaseAdLoader()
        mediationAppOpenAd?.destroy()
        mediationAppOpenAd = null
        adState = AdState.NONE
    }
}
