package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.webkit.WebView;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;

/**
 * A WebView, never shown, that runs an ad's impression scripts ("impscript" of the ad server
 * answer). The impression URLs are fired by RequestAdResponse.callAdImpressionUrl, not here.
 */
public class ImpressionWebView extends WebView {

    public ImpressionWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Loads the response's impression scripts as one page; does nothing when it has none.
     */
    public void loadImpression(RequestAdResponse response) {
        String[] scripts = response.getScriptImpressions();
        if (scripts == null || scripts.length == 0) {
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>");
        for (String script : scripts) {
            html.append(script);
        }
        html.append("</body></html>");
        loadDataWithBaseURL(response.getBaseUrl(), html.toString(), "text/html", "UTF-8", null);
    }
}
