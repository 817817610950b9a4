package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad played to its end.
 */
class AdCompletedEvent : AdEvent()
