package com.zalnelia.bluestack.ads.adpresenter

/**
 * Shows or hides the host's close button.
 */
class AdShowCloseButtonEvent(val shouldShowCloseButton: Boolean) : AdEvent()
