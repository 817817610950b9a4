package com.zalnelia.bluestack.bidding

/**
 * A bidding ad shown full screen; its display and dismissal reach the full-screen listener.
 */
interface FullScreenPresentableBiddingAd {
    fun setFullScreenListener(fullScreenListener: FullScreenBiddingAdListener?)

    fun show()

    fun destroy()
}
