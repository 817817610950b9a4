package com.zalnelia.bluestack.ads.adpresenter

/**
 * The ad asks to be closed.
 */
class AdCloseEvent : AdEvent()
