/*
 * FullScreenHeader variant with app name, icon, tag, action text and view heights in dp.
 */
package com.zalnelia.bluestack.renderer

data class AppOpenAdHeader(
    val appName: String,
    val appIcon: String,
    val adTag: String,
    val actionText: String,
    val headerViewHeightInDP: Int,
    val adTagViewHeightInDP: Int,
    val separatorHeightInDP: Int,
): FullScreenHeader()
