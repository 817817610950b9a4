package com.zalnelia.bluestack.renderer

/**
 * Represents data for various types of ads a renderer can render.
 */
sealed class AdCreativeData
