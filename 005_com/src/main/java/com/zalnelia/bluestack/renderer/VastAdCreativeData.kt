/*
 * Holds what a VAST video creative needs: markup or a content URL, plus preload, video, VAST and
 * layout settings. The sync and parallax flags are read when the view is built.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.renderer.media.preload.PreloadConfig
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig
import com.zalnelia.bluestack.renderer.video.models.VideoSettings

/**
 * Not HTML data, so createCreative returns an empty view for it.
 */
data class VastAdCreativeData(val adm: String?,
                              val contentUrl: String?,
                              val preloadConfig: PreloadConfig,
                              val videoSettings: VideoSettings,
                              val vastConfig: VastConfiguration,
                              val vastLayoutConfig: VastLayoutConfig,
                              val isSync: Boolean,
                              val isParallax: Boolean) : AdCreativeData()
