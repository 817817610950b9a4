package com.zalnelia.bluestack.renderer

/**
 * Whether a timed action is on, and its delay in milliseconds.
 */
data class TimingInfo(val isEnabled: Boolean, val delay: Long)
