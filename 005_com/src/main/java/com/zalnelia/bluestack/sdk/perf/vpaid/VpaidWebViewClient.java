package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the VPAID player WebView (see PerfUtils.loadWebView): tells the callback when
 * the player page has loaded.
 */
public class VpaidWebViewClient extends WebViewClient {

    private final VpaidCallback mCallback;

    public VpaidWebViewClient(VpaidCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.onPlayerLoaded();
        }
    }
}
