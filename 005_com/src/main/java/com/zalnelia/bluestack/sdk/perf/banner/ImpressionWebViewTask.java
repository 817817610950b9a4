/*
 * A Runnable posted to the banner's main-thread handler. It builds an ImpressionWebView and loads
 * the current response's impression into it, keeping the view on AdView so that destroy can
 * release it.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;

class ImpressionWebViewTask
        implements Runnable {
    final BannerImpressionListener listener;

    ImpressionWebViewTask(BannerImpressionListener paramBannerImpressionListener) {
        listener = paramBannerImpressionListener;
    }

    @Override
    public void run() {
        listener.adView.mImpressionWebView = new ImpressionWebView(listener.adView.mContext);
        listener.adView.mImpressionWebView.loadImpression(listener.adView.mAdResponse);
    }
}
