/*
 * Adapts Prebid's mediation delegate callbacks. Refresh is always refused and keyword updates are
 * only logged. A non-null bid response is passed to onSuccess, and a null one is dropped without
 * calling it.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import com.zalnelia.bluestack.util.DebugLog as MNGDebugLog
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate

class PrebidBidderMediationDelegate(
    private val onSuccess: (BidResponse) -> Unit
) : PrebidMediationDelegate {

    private val TAG = PrebidBidderMediationDelegate::class.java.simpleName

    override fun canPerformRefresh(): Boolean {
        val canPerformRefresh = false
        MNGDebugLog.d(TAG, "canPerformRefresh: $canPerformRefresh")
        return canPerformRefresh
    }

    override fun handleKeywordsUpdate(keywords: HashMap<String, String>?) {
        MNGDebugLog.d(TAG, "handleKeywordsUpdate: $keywords")
    }

    override fun setResponseToLocalExtras(response: BidResponse?) {
        MNGDebugLog.d(TAG, "setResponseToLocalExtras: ${response?.winningBid}")
        // onSuccess runs synchronously, on whatever thread Prebid uses for this callback.
        response?.let(onSuccess::invoke)
    }
}
