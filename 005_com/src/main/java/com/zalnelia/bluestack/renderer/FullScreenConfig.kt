/*
 * Full-screen options holding one optional header of any FullScreenHeader subtype.
 */
package com.zalnelia.bluestack.renderer

data class FullScreenConfig(
    val fullScreenHeader: FullScreenHeader?,
)
