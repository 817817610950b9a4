/*
 * Loads a banner from a bid response. loadAd first checks that the network bid is a Prebid
 * BidResponse and that it passes validation. Then, on a Main-dispatcher coroutine, it converts the
 * bid into an ad response and builds an MNGAdView that loads from it. Early failures go straight
 * to the BiddingBannerAdListener, while later load, click and error events reach it through
 * BannerEventForwarder. destroy clears the listener, cancels pending conversions and releases the
 * view, so events after it reach no listener.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingBannerAd
import com.zalnelia.bluestack.bidding.BiddingBannerAdListener
import com.zalnelia.bluestack.mediation.prebid.MNGAdResponseFactory
import com.zalnelia.bluestack.mediation.prebid.validator.PrebidBidResponseValidator
import com.zalnelia.bluestack.sdk.perf.banner.AdView as MNGAdView
import com.zalnelia.bluestack.sdk.perf.listener.Ad as MNGAd
import com.zalnelia.bluestack.sdk.perf.listener.AdListener as MNGAdListener
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse as MNGRequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdSize as MNGAdSize
import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

@Keep
class PrebidBiddingBannerAd(
    private val context: Context,
    internal val requestBuilder: MNGRequestBuilder
) : BiddingBannerAd {
    private val TAG = PrebidBiddingBannerAd::class.java.simpleName

    /**
     * Conversion runs on Main, so loadBannerAd creates and wires the view on the main thread;
     * destroy cancels this scope's children.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)


    private var listener: BiddingBannerAdListener? = null

    fun getBannerAdListener() = listener

    override fun setBannerAdListener(bannerAdListener: BiddingBannerAdListener?) {
        this.listener = bannerAdListener
    }


    /**
     * Holds reference to the loaded MNGAdView banner
     */
    private var bannerView: MNGAdView? = null

    override fun getBannerView(): View {
        // Before a successful load, or after destroy, each call returns a new empty FrameLayout
        // rather than a shared placeholder.
        return bannerView ?: FrameLayout(context)
    }

    override fun loadAd(bidResponse: BidResponse) {
        val prebidResponse = bidResponse.networkBidResponse
        // Bids from other networks fail here, before the validator or the coroutine is reached.
        if (prebidResponse !is org.prebid.mobile.rendering.bidding.data.bid.BidResponse) {
            getBannerAdListener()?.onAdFailToLoad(this, Exception("Invalid bid response"))
            return
        }

        val validationResult = PrebidBidResponseValidator().validate(prebidResponse)
        if (!validationResult.isValid()) {
            getBannerAdListener()?.onAdFailToLoad(this, Exception(validationResult.message()))
            return
        }

        coroutineScope.launch {
            MNGAdResponseFactory.createMNGRequestAdResponseFromBidResponse(prebidResponse, requestBuilder)
                .onSuccess(::loadBannerAd)
                .onFailure { getBannerAdListener()?.onAdFailToLoad(this@PrebidBiddingBannerAd, Exception(it)) }
        }
    }

    private fun loadBannerAd(response: MNGRequestAdResponse) {
        // A null publisherId becomes an empty string instead of stopping the load, and the size is
        // always the one from MNGAdSize.getBanner.
        bannerView = MNGAdView(context, response.publisherId ?: "", MNGAdSize.getBanner())
        bannerView?.setAdListener(BannerEventForwarder())
        bannerView?.loadAdFromResponse(response)
    }

    fun destroy() {
        this.setBannerAdListener(null)
        // cancelChildren leaves the scope itself active, so a later loadAd on the same instance
        // can still launch.
        coroutineScope.coroutineContext.cancelChildren()
        bannerView?.destroy()
        bannerView = null
    }

    /**
     * Only load, click and error events reach the listener; shown, VPAID and completion callbacks
     * are only logged.
     */
    private inner class BannerEventForwarder : MNGAdListener {
        override fun onAdLoaded(mngAd: MNGAd?) {
            MNGDebugLog.d(TAG, "Banner Did Load From Prebid.")
            getBannerAdListener()?.onAdLoad(this@PrebidBiddingBannerAd)
        }

        override fun onAdShown() {
            MNGDebugLog.d(TAG, "Banner onAdShown From Prebid.")
        }

        override fun onAdShownVpaid() {
            MNGDebugLog.d(TAG, "Banner onAdShownVpaid From Prebid.")
        }

        override fun onAdClicked(mngAd: MNGAd?) {
            MNGDebugLog.d(TAG, "Banner onAdClicked From Prebid.")
            getBannerAdListener()?.onAdClick(this@PrebidBiddingBannerAd)
        }

        override fun onError(mngAd: MNGAd?, error: Exception?) {
            MNGDebugLog.d(TAG, "Banner Error From Prebid. " + error?.message)
            // A null error is replaced by a generic Exception, so the listener always receives a
            // non-null cause.
            getBannerAdListener()?.onAdFailToLoad(this@PrebidBiddingBannerAd, error ?: Exception("Received error from MNGAdView in Prebid Banner Ad"))
        }

        override fun notfiyAdCompleted(mngAd: MNGAd?) {
            MNGDebugLog.d(TAG, "Banner notifyAdCompleted From Prebid.")
        }
    }
}
