package com.zalnelia.bluestack.renderer.adcreative

import android.webkit.WebView

/**
 * An [HtmlAdView] whose content shows in a WebView other than its own view.
 */
interface WebViewHtmlAdView : HtmlAdView {
    fun getCurrentWebView(): WebView
}
