package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

/**
 * An event an [AdPresenter] sends to its [AdLifeCycleEventListener].
 */
@Keep
abstract class AdEvent
