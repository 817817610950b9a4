package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad started showing.
 */
class AdShownEvent : AdEvent()
