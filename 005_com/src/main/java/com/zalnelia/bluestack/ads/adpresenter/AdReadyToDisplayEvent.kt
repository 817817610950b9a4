package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad view is ready and can be shown.
 */
class AdReadyToDisplayEvent : AdEvent()
