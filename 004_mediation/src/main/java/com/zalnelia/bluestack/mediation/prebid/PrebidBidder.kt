/*
 * Fetches a Prebid bid for a banner or interstitial request and reports the outcome to the bid
 * listener. fetchBid validates the request, builds a ConfigurationHandler from its params and
 * keeps its request builder, sets global ORTB targeting, and creates the matching mediation ad
 * unit wired to a delegate. It calls fetchDemand only if the Prebid SDK is initialized.
 * Validation, SDK-state and fetchDemand failures go to onFailure. A bid reaching the delegate is
 * validated, then passed to onSuccess with a renderer ad built from the stored request builder.
 * The fields hold the latest request's state, so each fetchBid call replaces them.
 */
package com.zalnelia.bluestack.mediation.prebid

import android.content.Context
import androidx.annotation.Keep
import com.zalnelia.bluestack.bidding.BidListener
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.bidding.PrebidError
import com.zalnelia.bluestack.mediation.prebid.config.ConfigurationHandler
import com.zalnelia.bluestack.mediation.prebid.renderer.PrebidBidderMediationDelegate
import com.zalnelia.bluestack.mediation.prebid.renderer.PrebidBiddingBannerAd
import com.zalnelia.bluestack.mediation.prebid.renderer.PrebidBiddingInterstitialAd
import com.zalnelia.bluestack.mediation.prebid.validator.PrebidBidRequestValidator
import com.zalnelia.bluestack.mediation.prebid.validator.PrebidBidResponseValidator
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder as MNGRequestBuilder
import java.util.EnumSet
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.TargetingParams
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationBannerAdUnit
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate

@Keep
class PrebidBidder(private val context: Context) : Bidder {

    private val TAG: String = PrebidBidder::class.java.simpleName

    override var listener: BidListener? = null

    private var configHandler: ConfigurationHandler? = null
    private var bannerAdUnit: MediationBannerAdUnit? = null
    private var interstitialAdUnit: MediationInterstitialAdUnit? = null
    private var bidderMediationDelegate: PrebidBidderMediationDelegate? = null
    /**
     * Captured from the config handler in fetchBid, and dereferenced with !! in
     * processSuccessfulBid, so it must be set before a bid arrives.
     */
    private var requestBuilder: MNGRequestBuilder? = null

    override fun fetchBid(bidRequest: BidRequest) {
        val result = PrebidBidRequestValidator().validate(bidRequest)
        if (!result.isValid()) {
            listener?.onFailure(Exception(result.message()))
            return
        }

        // Built first because setupTargeting and initAdUnit both read the config through
        // configHandler.
        configHandler = ConfigurationHandler(bidRequest.params).apply {
            requestBuilder = getRequestBuilder()
        }

        setupTargeting()
        initAdUnit(bidRequest)

        // The ad unit is created even when the SDK is not initialized; only the demand fetch is
        // skipped.
        if (PrebidMobile.isSdkInitialized()) {
            fetchDemand(bidRequest)
        } else {
            listener?.onFailure(PrebidError.SDK_INITIALIZATION_FAILED.toException())
        }
    }

    private fun setupTargeting() {
        TargetingParams.setGlobalOrtbConfig(configHandler?.ortbConfig())
    }

    private fun initAdUnit(bidRequest: BidRequest) {
        // The delegate is the route back from Prebid: each received bid response is validated
        // here, and only a valid one reaches processSuccessfulBid.
        bidderMediationDelegate = PrebidBidderMediationDelegate { bidResponse ->
            // Bid response validation
            val result = PrebidBidResponseValidator().validate(bidResponse)
            if (!result.isValid()) {
                listener?.onFailure(Exception(result.message()))
            } else {
                processSuccessfulBid(bidRequest, bidResponse)
            }
        }

        // Other ad types create no ad unit; fetchDemand then reports them as unsupported.
        when (bidRequest.adType) {
            BiddingAdType.BANNER -> {
                val bannerAdSize = configHandler?.getBannerAdSize()
                bannerAdUnit = MediationBannerAdUnit(
                    context,
                    bidRequest.placementId,
                    bannerAdSize,
                    bidderMediationDelegate as PrebidMediationDelegate
                ).apply {
                    // The same size passed to the ad unit also shapes the impression ORTB config.
                    setImpOrtbConfig(configHandler?.impOrtbConfig(BiddingAdType.BANNER, bannerAdSize))
                }
            }
            BiddingAdType.INTERSTITIAL -> {
                // Only the BANNER format is requested for interstitials.
                interstitialAdUnit = MediationInterstitialAdUnit(
                    context,
                    bidRequest.placementId,
                    EnumSet.of(AdUnitFormat.BANNER),
                    bidderMediationDelegate as PrebidMediationDelegate
                ).apply {
                    setImpOrtbConfig(configHandler?.impOrtbConfig(BiddingAdType.INTERSTITIAL))
                }
            }
            else -> Unit
        }
    }

    private fun processSuccessfulBid(bidRequest: BidRequest, bidResponse: BidResponse) {
        // Converts the Prebid response into the SDK's bid response, tied to the originating
        // request.
        val successResponse = bidResponse.toBSBidResponse(bidRequest)
        // Each renderer ad gets the request builder captured in fetchBid; if that builder is null,
        // this throws.
        when (bidRequest.adType) {
            BiddingAdType.BANNER -> {
                listener?.onSuccess(
                    successResponse, PrebidBiddingBannerAd(context, requestBuilder!!)
                )
            }
            BiddingAdType.INTERSTITIAL -> {
                listener?.onSuccess(
                    successResponse, PrebidBiddingInterstitialAd(context, requestBuilder!!)
                )
            }
            else -> listener?.onFailure(Exception("Invalid prebid type: ${bidRequest.adType.name}"))
        }
    }

    private fun fetchDemand(bidRequest: BidRequest) {
        when (bidRequest.adType) {
            // On success the banner only stops auto refresh; the bid itself is delivered through
            // the delegate, not here.
            BiddingAdType.BANNER -> bannerAdUnit?.fetchDemand { result ->
                if (result == FetchDemandResult.SUCCESS) {
                    bannerAdUnit?.stopRefresh()
                } else {
                    listener?.onFailure(Exception("Prebid fetchDemand: ${result.name}"))
                }
            }
            // Interstitial success needs no action here, because the delegate delivers the bid.
            BiddingAdType.INTERSTITIAL -> interstitialAdUnit?.fetchDemand { result ->
                if (result != FetchDemandResult.SUCCESS) {
                    listener?.onFailure(Exception("Prebid fetchDemand: ${result.name}"))
                }
            }
            else -> listener?.onFailure(Exception("Unsupported ad type: ${bidRequest.adType}"))
        }
    }

    /**
     * Nulling the listener means any later callback reports to no one, since every report goes
     * through listener?.
     */
    fun destroy() {
        listener = null
        bannerAdUnit = null
        interstitialAdUnit = null
        bidderMediationDelegate = null
        configHandler = null
    }
}
