package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.renderer.media.preload.PreloadConfig
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.renderer.video.models.VideoSettings

/**
 * An adcreative data object for Video.
 *
 * @property adm The ADM.
 * @property contentUrl The content URL.
 * @property preloadConfig The preloading configuration.
 * @property videoSettings Further details for the video.
 * @property vastConfig The VAST configuration settings.
 * @property vastLayoutConfig Further layout details for the VAST.
 */
data class VastAdCreativeData(
    val adm: String?,
    val contentUrl: String?,
    val preloadConfig: PreloadConfig,
    val videoSettings: VideoSettings,
    val vastConfig: VastConfiguration,
    val vastLayoutConfig: VastLayoutConfig,
    val isSync: Boolean,
    val isParallax: Boolean,
) : AdCreativeContent()
