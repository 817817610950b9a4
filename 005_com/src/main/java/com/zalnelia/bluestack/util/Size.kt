package com.zalnelia.bluestack.util

/**
 * Size of a shown ad, in dp.
 */
data class Size(val width: Int, val height: Int)
