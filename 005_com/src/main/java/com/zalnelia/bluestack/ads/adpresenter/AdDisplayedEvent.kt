package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad is displayed.
 */
class AdDisplayedEvent : AdEvent()
