/*
 * Connects an InterstitialAd to a Unity-facing listener. create, load, show and destroy post their
 * work to the activity's UI thread, and each of the ad's callbacks is passed on to a
 * UnityInterstitialAdListener method. The ad lives in mInterstitialAd, so create must run before
 * load or show can do anything; earlier calls are skipped by the safe calls.
 */
package com.zalnelia.bluestack.unity.interstitial

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.unity.utils.Logger

class UnityInterstitialAd(
    private val unityPlayerActivity: Activity,
    private var unityInterstitialAdListener: UnityInterstitialAdListener?
    ) : InterstitialAdListener {

    private var mTag: String = "UnityInterstitialAd-Bridge: "
    /**
     * Null until create's UI-thread block runs, and null again after destroy; every use goes
     * through ?. so those gaps are no-ops.
     */
    private var mInterstitialAd: InterstitialAd? = null

    fun create(placementId: String) {
        unityPlayerActivity.runOnUiThread {
            mInterstitialAd = InterstitialAdFactory.createInterstitialAd(unityPlayerActivity, placementId)
            mInterstitialAd?.setInterstitialAdListener(this)
        }
    }

    fun load(requestOptions: RequestOptions?) {
        unityPlayerActivity.runOnUiThread {
            // A null RequestOptions falls back to the parameterless load, so both overloads act
            // the same without options.
            if (requestOptions != null) {
                mInterstitialAd?.load(requestOptions)
            } else {
                mInterstitialAd?.load()
            }
        }
    }

    fun load() {
        unityPlayerActivity.runOnUiThread {
            mInterstitialAd?.load()
        }
    }

    fun show() {
        unityPlayerActivity.runOnUiThread {
            // This test is false both for an unready ad and for a null one, so show before create
            // reports error code 0 instead of throwing.
            if (mInterstitialAd?.isReady() == true) {
                mInterstitialAd?.show()
            } else {
                Logger.d(mTag, "Interstitial ad isn't ready")

                unityInterstitialAdListener?.onInterstitialDidFail(
                    UnityBlueStackError(
                        0,
                        "Interstitial ad isn't ready"
                    )
                )
            }
        }
    }

    fun destroy() {
        // The listener is cleared at once on the caller's thread, so callbacks arriving after
        // destroy are dropped even before the UI-thread block clears the ad.
        unityInterstitialAdListener = null
        unityPlayerActivity.runOnUiThread {
            mInterstitialAd = null
        }
    }

    override fun onAdLoaded() {
        unityInterstitialAdListener?.onInterstitialDidLoaded()
    }

    /**
     * Load and display failures both reach onInterstitialDidFail; only the error built from the
     * exception tells them apart.
     */
    override fun onAdFailedToLoad(exception: Exception) {
        unityInterstitialAdListener?.onInterstitialDidFail(UnityBlueStackError.from(exception))
    }

    override fun onAdDismissed() {
        unityInterstitialAdListener?.onInterstitialDisappear()
    }

    override fun onAdDisplayed() {
        unityInterstitialAdListener?.onInterstitialDidShown()
    }

    override fun onAdFailedToDisplay(exception: Exception) {
        unityInterstitialAdListener?.onInterstitialDidFail(UnityBlueStackError.from(exception))
    }

    override fun onAdClicked() {
        unityInterstitialAdListener?.onInterstitialClicked()
    }

    @VisibleForTesting
    fun setInterstitialAd(interstitialAd: InterstitialAd){
        mInterstitialAd = interstitialAd
    }

    @VisibleForTesting
    fun getInterstitialAd() = mInterstitialAd
}
