package com.zalnelia.bluestack.renderer

/**
 * Fills the macros of an ad's content or URL with the values of the ad it belongs to.
 */
interface AdMetadata {
    fun applyMacros(content: String): String
}
