/*
 * Input for ExoPreloaderFactory: the media URL and the preload length in milliseconds.
 */
package com.zalnelia.bluestack.renderer.media.preload

data class PreloadConfig(
    val preloadDuration: Long,
    val mediaUrl: String,
)
