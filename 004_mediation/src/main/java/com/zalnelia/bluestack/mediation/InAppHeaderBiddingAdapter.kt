/*
 * Runs a header-bidding auction for a banner or an interstitial and reports the outcome through
 * the inherited adapter callbacks. A create call records the ad type and checks the ad server
 * validation made at construction. It then builds a bid request and hands it to the Auctioneer,
 * with this adapter as the listener. When the auction completes, the winner's ad gets one of the
 * inner listeners and loads the winning response. Those listeners report load, failure, click,
 * display and dismissal back through the adapter. The shared biddingAdType decides whether errors
 * take the banner or the interstitial failure path, so each create method sets it before any check
 * or auction.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.os.Handler

import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.Bidder
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.bidding.BiddingBannerAd
import com.zalnelia.bluestack.bidding.BiddingBannerAdListener
import com.zalnelia.bluestack.bidding.BiddingInterstitialAd
import com.zalnelia.bluestack.bidding.BiddingInterstitialAdListener
import com.zalnelia.bluestack.bidding.FullScreenBiddingAdListener
import com.zalnelia.bluestack.bidding.FullScreenPresentableBiddingAd
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.AdsAdapter as SolteBexAdapter
import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog
import com.zalnelia.bluestack.util.Frame as MNGFrame
import com.zalnelia.bluestack.util.Preference as MNGPreference

/**
 * Mediation adapter that runs a header-bidding auction among the bidders built from the ad server
 * config. It loads the winning ad and forwards that ad's callbacks to the SolteBexAdapter banner and
 * interstitial methods.
 */
class InAppHeaderBiddingAdapter(private val adServer : AdServer, context: Context, handler: Handler, timeOut: Int) :
    SolteBexAdapter(HashMap(adServer.params), context, handler, timeOut), AuctionListener {

    private var bidders = listOf<Bidder>()
    /**
     * Validated once, at construction; the create methods and performAuction all reuse this result
     * and never validate again.
     */
    private var adServerValidationResult: ValidationResult = BiddingAdServerValidator().validate(adServer)
    private val auctioneer: Auctioneer = Auctioneer()
    private var winningBidProposal: BidProposal? = null
    /**
     * Set by the create methods and read by sendError to route failures; releaseMemory sets it to
     * null.
     */
    private var biddingAdType : BiddingAdType? = null
    /**
     * Assigned only in the interstitial listener's onAdLoaded, so displayInterstitial has nothing
     * to show until a load succeeds.
     */
    private var biddingInterstitialAd : BiddingInterstitialAd? = null

    private var mFrame: MNGFrame? = null
    /**
     * Cleared at the start of each interstitial load that passes validation and set true only when
     * that load reports success.
     */
    private var isInterstitialReady = false

    init{
        bidders = BidderFactory.createBidders(context, adServer)
    }

    public override fun createBanner(frame: MNGFrame, preference: MNGPreference): Boolean {
        biddingAdType = BiddingAdType.BANNER
        // Kept so the banner listener can pass the frame height to bannerDidLoad once the ad
        // loads.
        mFrame = frame
        //incomplete validation result -> error
        if (!adServerValidationResult.isValid()) {
            sendError(Exception(adServerValidationResult.message()))
            // Returns true even here; the failure itself goes out through bannerDidFail, because
            // biddingAdType is already BANNER.
            return true
        }
        val bidRequest = BidRequestFactory.createPrebidBannerBidRequest(mContext, preference, adServer, frame)
        performAuction(bidRequest)
        return true
    }

    public override fun isInterstitialReady(): Boolean {
        return isInterstitialReady
    }

    public override fun createInterstitial(preference: MNGPreference, autoDisplay: Boolean): Boolean {
        biddingAdType = BiddingAdType.INTERSTITIAL
        //incomplete validation result -> error
        if (!adServerValidationResult.isValid()) {
            sendError(Exception(adServerValidationResult.message()))
            return true
        }
        // Cleared before the new auction so isInterstitialReady does not report true for an
        // earlier load while this one is pending.
        isInterstitialReady = false
        //load interstitial
        val bidRequest = BidRequestFactory.createPrebidInterstitialBidRequest(mContext, preference, adServer)
        performAuction(bidRequest)
        return true
    }

    private fun performAuction(bidRequest: BidRequest) {
        // With no bidders there is nothing to auction, so the failure is reported at once and the
        // auctioneer is never called.
        if (bidders.isEmpty()) {
            sendError(Exception("No bidder found"))
            return
        }
        if (!adServerValidationResult.isValid()) {
            sendError(Exception(adServerValidationResult.message()))
            return
        }
        auctioneer.runAuction(bidRequest, this, bidders)
    }

    /**
     * Only BANNER goes to bannerDidFail; INTERSTITIAL and null both go to interstitialDidFail, so
     * an error after releaseMemory takes the interstitial path.
     */
    private fun sendError(exception: Exception){
        if(biddingAdType == BiddingAdType.BANNER){
            bannerDidFail(exception)
        }else{
            interstitialDidFail(exception)
        }
    }

    //Auction listener
    override fun onAuctionComplete(auctionResult: AuctionResult) {
        if(!auctionResult.isValid()){
            sendError(Exception(auctionResult.message()))
            return
        }

        // Kept in a field so releaseMemory can drop the reference.
        winningBidProposal = auctionResult.getWinner()
        if(winningBidProposal == null){
            sendError(Exception("No winner found"))
            return
        }

        val biddingAd = winningBidProposal?.biddingAd
        // A proposal with no response and one whose getOrNull yields null both end in the "No
        // response found" error.
        val response: BidResponse? = winningBidProposal?.response?.getOrNull();
        if(response == null){
            sendError(Exception("No response found"))
            return
        }
        // A winning ad that is neither an interstitial nor a banner gets no listener and no load,
        // and this method sends no error for it.
        if(biddingAd is BiddingInterstitialAd){
            biddingAd.setListener(InterstitialAdListener())
            biddingAd.setFullScreenListener(FullscreenBiddingAdListenerImpl())
            biddingAd.loadAd(response)
        }else if(biddingAd is BiddingBannerAd){
            biddingAd.setBannerAdListener(BannerAdListener())
            biddingAd.loadAd(response)
        }
    }

    override fun onAuctionError(exception: Exception) {
        sendError(exception)
    }

    override fun displayInterstitial(): Boolean {
        // releaseMemory clears the stored ad but not the ready flag, so the null check stops a
        // released adapter from trying to show.
        if(isInterstitialReady && biddingInterstitialAd != null){
            biddingInterstitialAd?.show()
            return true;
        }
        return false
    }

    /**
     * Destroys the stored interstitial and the auctioneer; the bidder list and the ready flag keep
     * their values.
     */
    override fun releaseMemory() {
        biddingAdType = null
        biddingInterstitialAd?.destroy()
        biddingInterstitialAd = null
        winningBidProposal = null
        this.mFrame = null
        auctioneer.destroy()
     }

    private inner class InterstitialAdListener : BiddingInterstitialAdListener{
        override fun onAdFailedToLoad(biddingInterstitialAd: BiddingInterstitialAd, exception: Exception) {
            MNGDebugLog.e(TAG, "Interstitial onFailToLoadAd with error: " + exception.message)
            sendError(exception)
        }

        override fun onAdLoaded(biddingInterstitialAd: BiddingInterstitialAd) {
            MNGDebugLog.d(TAG, "Interstitial onLoadAd")
            // Storing the ad and setting the flag is what lets displayInterstitial show it.
            mInterstitialListener.interstitialDidLoad()
            this@InAppHeaderBiddingAdapter.biddingInterstitialAd = biddingInterstitialAd
            isInterstitialReady = true
        }

        override fun onAdClicked(biddingInterstitialAd: BiddingInterstitialAd) {
            MNGDebugLog.d(TAG, "Interstitial Clicked")
            onAdClicked()
        }
    }

    private inner class FullscreenBiddingAdListenerImpl : FullScreenBiddingAdListener{
        override fun onAdDisplayed(fullScreenBiddingAd: FullScreenPresentableBiddingAd) {
            interstitialDidShown()
        }

        fun onAdFailedToDisplay(
            fullScreenBiddingAd: FullScreenPresentableBiddingAd,
            exception: Exception
        ) {
            sendError(exception)
        }

        override fun onAdDismissed(fullScreenBiddingAd: FullScreenPresentableBiddingAd) {
            interstitialDisappear()
        }
    }

    private inner class BannerAdListener : BiddingBannerAdListener {

        override fun onAdFailToLoad(biddingBannerAd: BiddingBannerAd, error: Exception) {
            MNGDebugLog.e(TAG, "Banner Fail To Load with error: "+error.message)
            sendError(error)
        }

        override fun onAdLoad(biddingBannerAd: BiddingBannerAd) {
            MNGDebugLog.d(TAG, "Banner Load")
            // If releaseMemory has already cleared the frame, the load is only logged and
            // bannerDidLoad is not called.
            mFrame?.let { frame ->
                MNGDebugLog.d(TAG, "Banner Loaded with height ${frame.height}" )
                bannerDidLoad(biddingBannerAd.getBannerView(), frame.height);
            }
        }

        override fun onAdClick(biddingBannerAd: BiddingBannerAd) {
            MNGDebugLog.d(TAG, "Banner Click")
            // Clicks from banners and interstitials both end in the same inherited onAdClicked.
            onAdClicked()
        }
    }
}
