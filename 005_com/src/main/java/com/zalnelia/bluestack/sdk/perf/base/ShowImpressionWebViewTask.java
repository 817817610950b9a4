/*
 * Runs on the UI thread to create the activity's ImpressionWebView and load the ad response's
 * impression into it; the activity's onDestroy later destroys that view.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;

class ShowImpressionWebViewTask implements Runnable {

    final ImpressionRequestHandler handler;

    ShowImpressionWebViewTask(ImpressionRequestHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        ((FullscreenAdActivity) handler.activity).mImpressionWebView = new ImpressionWebView(handler.activity);

        ((FullscreenAdActivity) handler.activity).mImpressionWebView.loadImpression(((FullscreenAdActivity) handler.activity).mAdResponse);
    }
}
