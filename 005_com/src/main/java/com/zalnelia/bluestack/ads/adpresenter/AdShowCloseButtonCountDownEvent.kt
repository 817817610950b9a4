package com.zalnelia.bluestack.ads.adpresenter

/**
 * The close button appears after [countDowntime] seconds.
 */
class AdShowCloseButtonCountDownEvent(countDownDurationInSecond: Int) : AdEvent() {
    val countDowntime: Int = countDownDurationInSecond
}
