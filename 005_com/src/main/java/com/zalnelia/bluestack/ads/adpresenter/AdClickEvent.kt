package com.zalnelia.bluestack.ads.adpresenter

/**
 * The user clicked the ad.
 */
class AdClickEvent : AdEvent()
