/*
 * Sealed base that keeps header variants within this package and module.
 */
package com.zalnelia.bluestack.renderer

sealed class FullScreenHeader()
