/*
 * An HtmlAdView whose loadContent and setHTMLAdViewListener do nothing, so content passed in is
 * dropped and no listener is kept.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.view.View

class EmptyHtmlAdView : HtmlAdView {
    override fun getView(): View = TODO("Not yet implemented")

    override fun loadContent(
        baseUrl: String?,
        content: String,
    ) {
    }

    override fun destroy() {
        TODO("Not yet implemented")
    }

    override fun setHTMLAdViewListener(htmlAdViewListener: HtmlAdViewListener) {
    }
}
