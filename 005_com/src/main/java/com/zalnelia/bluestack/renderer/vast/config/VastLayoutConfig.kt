package com.zalnelia.bluestack.renderer.vast.config

/**
 * Size, gravity and margins of the container that holds a VAST creative.
 */
data class VastLayoutConfig(
    val width: Int = 0,
    val height: Int = 0,
    val gravity: Int = 0,
    val verticalMargin: Int = 0,
    val horizontalMargin: Int = 0,
)
