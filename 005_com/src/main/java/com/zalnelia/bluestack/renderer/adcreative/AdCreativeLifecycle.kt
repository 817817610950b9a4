package com.zalnelia.bluestack.renderer.adcreative

/**
 * A creative that plays: loading it preloads its media, and it is started once shown.
 */
interface AdCreativeLifecycle : AdCreative {
    fun preloadMedia()

    fun start()

    override fun load() = preloadMedia()
}
