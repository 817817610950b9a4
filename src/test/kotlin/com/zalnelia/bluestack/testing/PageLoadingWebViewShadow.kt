package com.zalnelia.bluestack.testing

import android.os.Looper
import android.view.View
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric has no web engine: with this shadow a WebView that loads HTML reports the page as
 * finished (onPageStarted/onPageFinished posted to the main looper) and takes the size its parent
 * gives it, as on a device. As on a device, a javascript: URL starts no page load (the shadow keeps
 * them, in order, in [javascriptUrls]), and loads off the main thread throw.
 */
@Implements(WebView::class)
class PageLoadingWebViewShadow : ShadowWebView() {

    @RealObject
    private lateinit var webView: WebView

    val javascriptUrls = mutableListOf<String>()

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        refuseOtherThreads()
        performSuccessfulPageLoadClientCallbacks()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    @Implementation
    override fun loadUrl(url: String) {
        refuseOtherThreads()
        if (url.startsWith("javascript:")) javascriptUrls += url else super.loadUrl(url)
    }

    private fun refuseOtherThreads() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("A WebView method was called on thread '${Thread.currentThread().name}'. " +
                "All WebView methods must be called on the same thread.")
        }
    }

    @Implementation
    protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        ReflectionHelpers.callInstanceMethod<Any>(View::class.java, webView, "setMeasuredDimension",
            ClassParameter.from(Int::class.javaPrimitiveType, View.getDefaultSize(0, widthMeasureSpec)),
            ClassParameter.from(Int::class.javaPrimitiveType, View.getDefaultSize(0, heightMeasureSpec)))
    }

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean {
        val changed = webView.left != left || webView.top != top || webView.right != right || webView.bottom != bottom
        webView.left = left
        webView.top = top
        webView.right = right
        webView.bottom = bottom
        return changed
    }
}
