/*
 * Renders an HTML ad through an HtmlAdView and turns the view's callbacks into ad creative events.
 * load() takes markup from adm or fetches it from contentUrl. It then injects the creative's
 * scripts and any resolved OM vendor script, and passes the result with the base URL to the view.
 * The view calls back into this object, which registers as its listener at construction, and each
 * callback is forwarded to the listener set last.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zalnelia.bluestack.http.HttpRequests
import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.AdCreativeEventSource
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.HTMLAdCreativeData
import com.zalnelia.bluestack.renderer.OMSettings
import com.zalnelia.bluestack.renderer.RenderFailedEvent
import com.zalnelia.bluestack.renderer.HtmlScriptInjector
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.sdk.perf.vast.OmScriptLoader
import com.iab.omid.library.madvertise.ScriptInjector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class HtmlAdCreative(
    private val context: Context,
    private val omSettings: OMSettings?,
    private val htmlAdCreativeData: HTMLAdCreativeData,
    private val htmlAdView: HtmlAdView,
    private val htmlScriptInjector: HtmlScriptInjector = HtmlScriptInjector(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) : AdCreative, HtmlAdViewListener {
    /**
     * Null before setAdCreativeEventListener and after destroy; events raised while it is null are
     * dropped.
     */
    private var adCreativeEventListener: AdCreativeEventListener? = null

    init {
        htmlAdView.setHTMLAdViewListener(this)
    }

    /**
     * Scripts go in two passes: first the creative's injection scripts, then the vendor script
     * into the already modified HTML.
     */
    private fun injectScriptAndLoad(htmlContent: String) {
        val resolvedHtmlContent =
            htmlScriptInjector.injectScripts(htmlContent, htmlAdCreativeData.injectionScripts)

        val vendorScript =
            OmScriptLoader.resolveScript(
                context,
                omSettings?.scriptUrl,
            )
        // A null or blank vendor script leaves the HTML as the first pass produced it.
        val injectedHtmlContent =
            if (!vendorScript.isNullOrBlank()) {
                ScriptInjector.injectScriptContentIntoHtml(vendorScript, resolvedHtmlContent)
            } else {
                resolvedHtmlContent
            }

        htmlAdView.loadContent(htmlAdCreativeData.baseUrl, injectedHtmlContent)
    }

    private fun createAdView(): AdCreativeEventSource {
        // The event source wraps the view's current WebView when the view is a WebViewHtmlAdView,
        // and its root view otherwise.
        return if (htmlAdView is WebViewHtmlAdView) {
            AdCreativeEventSource(htmlAdView.getCurrentWebView())
        } else {
            AdCreativeEventSource(getView())
        }
    }

    override fun load() {
        val adm = htmlAdCreativeData.adm
        val contentUrl = htmlAdCreativeData.contentUrl
        // Inline adm wins over contentUrl; when both are null, nothing loads and no event is sent.
        if (adm != null) {
            injectScriptAndLoad(adm)
        } else if (contentUrl != null) {
            // With the default scope, the fetch runs on an IO thread; the injection and the load
            // that follow run on the main thread, the only one on which a WebView takes calls.
            coroutineScope.launch {
                HttpRequests.request(contentUrl)
                    .onSuccess {
                        withContext(Dispatchers.Main) { injectScriptAndLoad(it) }
                    }.onFailure {
                        // A failed fetch is wrapped in an Exception and reported as a render
                        // failure; this branch stays on the scope's thread.
                        adCreativeEventListener?.onEvent(
                            RenderFailedEvent(Exception(it), createAdView()),
                        )
                    }
            }
        }
    }

    override fun destroy() {
        // The view's destroy runs on the main looper after 1000 ms, but the listener below is
        // cleared at once, so callbacks the view makes in that second reach no one.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                htmlAdView.destroy()
            },
            1000,
        )
        adCreativeEventListener = null
    }

    override fun getView(): View = htmlAdView.getView()

    override fun setAdCreativeEventListener(adCreativeEventListener: AdCreativeEventListener) {
        this.adCreativeEventListener = adCreativeEventListener
    }

    override fun onAdLoaded() {
        adCreativeEventListener?.onEvent(SourcedRendererImpl(createAdView()))
    }

    override fun onAdError(exception: Exception) {
        adCreativeEventListener?.onEvent(RenderFailedEvent(exception, createAdView()))
    }

    override fun onAdClicked(url: String?) {
        // A null click URL is sent as an empty string.
        adCreativeEventListener?.onEvent(ClickEvent(url ?: "", createAdView()))
    }
}
