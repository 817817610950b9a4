package com.zalnelia.bluestack.ads.adpresenter

/**
 * The close button appears after [countDowntime] milliseconds.
 */
class AdShowCloseButtonCountDownEvent(countDownDurationInMillis: Int) : AdEvent() {
    val countDowntime: Int = countDownDurationInMillis
}
