/*
 * Shows a companion ad as HTML in a web view and reports clicks on it to a listener. The
 * constructor installs the web view client before loading, so the page-finished callback can set
 * the loaded flag. Only static image resources get any HTML; any other resource kind or type
 * leaves the view with nothing loaded. A navigation inside the page counts as a click only when
 * wasInteracted() is true, and the listener then receives the configured click-through URL rather
 * than the URL that was followed.
 */
package com.zalnelia.bluestack.renderer.vast.views;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastResource;
import com.zalnelia.bluestack.renderer.view.BaseWebView;

public class CompanionView extends BaseWebView {

    private VastResource resource;

    private boolean loaded;

    private CompanionEventListener listener;

    private CompanionAdConfiguration companionConfig;

    public CompanionView(final Context context, CompanionAdConfiguration companionConfig,
                         CompanionEventListener listener) {
        super(context);
        this.listener = listener;
        this.companionConfig = companionConfig;
        this.resource = companionConfig.getResource();
        // The client must be in place before loadHtml so that onPageFinished from this first load
        // is caught.
        setupWebViewClient();

        loadHtml();
    }

    private void loadHtml() {
        if (this.resource.getKind() == VastResource.Kind.STATIC_RESOURCE) {
            if (this.resource.getType() == VastResource.Type.IMAGE) {

                // htmlEncode keeps quotes in the resource URL from breaking out of the src
                // attribute; String.valueOf turns a null URL into the text "null" rather than
                // throwing.
                loadDataWithBaseURL(null,
                        "<html><head></head><body style=\"margin:0;padding:0\">"
                                + " <a href=\"https://www.google.com/\">" +
                                "<img src=\"" + TextUtils.htmlEncode(String.valueOf(this.resource.getUrl())) + "\" width=\"100%\" " +
                                "style=\"max-width:100%;max-height:100%;\" /></a></body></html>",
                        "text/html", "utf-8", null);
            }
        }
    }

    private void setupWebViewClient() {
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true consumes the navigation so the web view stays on the image;
                // without interaction it returns false and the web view follows the link itself.
                if (wasInteracted()) {
                    if (CompanionView.this.listener != null) {
                        CompanionView.this.listener.onClick(companionConfig.getClickThroughUrl());
                    }
                }
                return wasInteracted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Set once and never reset, so isLoaded stays true after the first finished page.
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public interface CompanionEventListener {
        void onClick(String s);
    }
}
