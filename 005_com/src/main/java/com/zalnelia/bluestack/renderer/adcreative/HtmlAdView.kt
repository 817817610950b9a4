package com.zalnelia.bluestack.renderer.adcreative

import android.view.View

/**
 * A view that shows HTML content and reports its load, errors and clicks to the listener.
 */
interface HtmlAdView {
    fun getView(): View

    fun loadContent(baseUrl: String?, content: String)

    fun setHTMLAdViewListener(htmlAdViewListener: HtmlAdViewListener)

    fun destroy()
}
