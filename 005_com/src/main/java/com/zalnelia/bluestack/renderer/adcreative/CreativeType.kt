package com.zalnelia.bluestack.renderer.adcreative

/**
 * Kind of HTML creative: plain HTML or MRAID.
 */
enum class CreativeType {
    PLAIN,
    MRAID,
}
