/*
 * Turns a Prebid bid into an interstitial that the SDK's own ad activity displays. loadAd checks
 * the bid's type and validity. It then converts the bid into an MNG ad response on the main
 * thread, loads a presenter and stores it under a fresh random broadcast action, and reports
 * loaded or failed to the listener. show registers a local broadcast receiver for that same action
 * before it starts the activity, so clicks and closes sent back by the activity reach the
 * listeners, while presenter events arrive through onAdEvent. show needs an earlier successful
 * load, because mAdResponse is lateinit and is only assigned on success.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.ads.adpresenter.AdClickEvent
import com.zalnelia.bluestack.ads.adpresenter.AdCloseEvent
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent
import com.zalnelia.bluestack.ads.adpresenter.AdEvent
import com.zalnelia.bluestack.ads.adpresenter.AdLifeCycleEventListener
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterFactory
import com.zalnelia.bluestack.ads.adpresenter.AdReadyToDisplayEvent
import com.zalnelia.bluestack.ads.adpresenter.AdShownEvent
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingInterstitialAd
import com.zalnelia.bluestack.bidding.BiddingInterstitialAdListener
import com.zalnelia.bluestack.bidding.FullScreenBiddingAdListener
import com.zalnelia.bluestack.mediation.prebid.MNGAdResponseFactory
import com.zalnelia.bluestack.mediation.prebid.validator.PrebidBidResponseValidator
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse as MNGRequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.sdk.perf.util.AdAction as MNGAction
import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse as PrebidBidResponse

@Keep
class PrebidBiddingInterstitialAd(
    private val context: Context,
    private val requestBuilder: MNGRequestBuilder
) : BiddingInterstitialAd, AdLifeCycleEventListener {

    private val TAG = javaClass.simpleName
    /**
     * Uses the main dispatcher so the conversion result and the listener callbacks run on the UI
     * thread. destroy cancels only this scope's children, so the scope stays usable.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private var listener: BiddingInterstitialAdListener? = null
    private var fullScreenListener: FullScreenBiddingAdListener? = null
    private lateinit var mAdResponse: MNGRequestAdResponse
    /**
     * Stays empty until a load succeeds. It then serves both as the presenter store key and as the
     * action of the intent filter registered in show.
     */
    private var mInterstitialAdId: String = ""
    /**
     * Decodes the action that the ad activity broadcasts in the "message" extra. COMPLETED is only
     * logged and reaches no listener.
     */
    private val interstitialAdReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // From Tiramisu on, the type-checked getter is used. Older releases use the deprecated
            // untyped getter with a safe cast, so a missing or foreign extra becomes null and is
            // ignored.
            val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("message", MNGAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.extras?.getSerializable("message") as? MNGAction
            }
            action?.let {
                when (it) {
                    MNGAction.CLICKED -> listener?.onAdClicked(this@PrebidBiddingInterstitialAd)
                    MNGAction.CLOSED -> fullScreenListener?.onAdDismissed(this@PrebidBiddingInterstitialAd)
                    MNGAction.COMPLETED -> MNGDebugLog.d(TAG, "Ad completed")
                }
            }
        }
    }

    fun getListener(): BiddingInterstitialAdListener? {
        return listener
    }

    override fun setListener(listener: BiddingInterstitialAdListener?) {
        this.listener = listener
    }

    fun getFullScreenListener(): FullScreenBiddingAdListener? {
        return fullScreenListener
    }

    override fun setFullScreenListener(fullScreenListener: FullScreenBiddingAdListener?) {
        this.fullScreenListener = fullScreenListener
    }

    /**
     * The receiver must be registered before the activity starts, or early broadcasts from it
     * would be lost. onAdDisplayed fires right after the launch request rather than on
     * confirmation from the activity.
     */
    override fun show() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.registerReceiver(
            interstitialAdReceiver,
            IntentFilter(mInterstitialAdId)
        )

        val intent = IntentFactory.createIntentForAdActivity(context, mInterstitialAdId, mAdResponse)
        context.startActivity(intent)
        fullScreenListener?.onAdDisplayed(this)
    }

    override fun loadAd(bidResponse: BidResponse) {
        // A bid that did not come from Prebid fails right away, with no coroutine started.
        val networkBidResponse = bidResponse.networkBidResponse as? PrebidBidResponse
        if (networkBidResponse == null) {
            listener?.onAdFailedToLoad(this, Exception("Invalid bid response"))
            return
        }

        // The validator's message becomes the failure exception's text.
        val validationResult = PrebidBidResponseValidator().validate(networkBidResponse)
        if (!validationResult.isValid()) {
            listener?.onAdFailedToLoad(this, Exception(validationResult.message()))
            return
        }

        coroutineScope.launch {
            MNGAdResponseFactory.createMNGRequestAdResponseFromBidResponse(
                networkBidResponse,
                requestBuilder
            ).onSuccess { validResponse ->
                mAdResponse = validResponse
                // Unique broadcast action used by the ad activity to report events for this ad
                mInterstitialAdId = "com.soltebex.sdk.InterstitialAd-event-listener ${UUID.randomUUID()}"
                // When no presenter is created for the response, nothing is stored, yet onAdLoaded
                // below still fires.
                AdPresenterFactory.createAdPresenter(context, validResponse)?.let { adPresenter ->
                    adPresenter.load(context, validResponse)
                    DependencyProvider.getAdPresenterStore().store(mInterstitialAdId, adPresenter)
                }

                listener?.onAdLoaded(this@PrebidBiddingInterstitialAd)
            }.onFailure {
                // The failure cause from the conversion is wrapped in a new Exception before it is
                // reported.
                listener?.onAdFailedToLoad(this@PrebidBiddingInterstitialAd, Exception(it))
            }
        }
    }

    /**
     * Maps presenter lifecycle events onto the two listeners. Event types not listed are only
     * logged.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent) {
            is AdReadyToDisplayEvent -> listener?.onAdLoaded(this)
            is AdClickEvent -> listener?.onAdClicked(this)
            is AdErrorEvent -> listener?.onAdFailedToLoad(this, adEvent.exception)
            is AdCloseEvent -> fullScreenListener?.onAdDismissed(this)
            is AdShownEvent -> fullScreenListener?.onAdDisplayed(this)
            else -> MNGDebugLog.i(TAG, "Event triggered but not handled: $adEvent")
        }
    }

    /**
     * Unregistering the receiver and clearing both listeners keeps late broadcasts from reaching
     * callers. Cancelling the children stops a pending conversion before it can notify anyone.
     */
    override fun destroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(interstitialAdReceiver)
        setListener(null)
        setFullScreenListener(null)
        coroutineScope.coroutineContext.cancelChildren()
    }
}
