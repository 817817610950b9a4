/*
 * Shows an HTML ad creative in a WebView and reports its lifecycle to an HtmlAdViewListener. The
 * WebViewClient treats a navigation as an ad click only after the user has interacted with the
 * view, notifies the viewability tracker and then the listener when a page finishes, and logs load
 * failures. Content arrives through loadContent; setHTMLAdViewListener has to run before those
 * events for a listener to hear them.
 */
package com.zalnelia.bluestack.renderer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.adcreative.HtmlAdView;
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdViewListener;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.util.DebugLog;

import org.jetbrains.annotations.NotNull;

public class AdWebView extends BaseWebView implements HtmlAdView {
  private final int backgroundColor;
  private HtmlAdViewListener htmlAdViewListener;
  private final ViewabilityListener viewabilityTracker;

  public AdWebView(Context context, ViewabilityListener viewabilityTracker,
      int backgroundColor) {
    super(context);

    this.backgroundColor = backgroundColor;
    this.viewabilityTracker = viewabilityTracker;

    setupWebView();
  }

  private void setupWebView() {
    // Replaces the transparent background set by BaseWebView with the color given to the
    // constructor.
    setBackgroundColor(backgroundColor);
    getSettings().setDomStorageEnabled(true);
    // Lets a secure page load insecure subresources instead of having them blocked.
    getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

    this.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself. Before any interaction,
        // navigation runs inside the view unreported; afterwards each navigation is reported as a
        // click and not loaded here, and since interacted is never reset this holds for every
        // later one.
        boolean wasInteracted = wasInteracted();

        if (wasInteracted && AdWebView.this.htmlAdViewListener != null) {
          AdWebView.this.htmlAdViewListener.onAdClicked(url);
        }
        return wasInteracted;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // If we have a view ability tracker, set it up
        if (AdWebView.this.viewabilityTracker != null) {
          // Runs on each finished page load, so the tracker and listener may be called more than
          // once for one ad.
          AdWebView.this.viewabilityTracker.onViewVisible(AdWebView.this);
          AdWebView.this.viewabilityTracker.onViewImpression(AdWebView.this);
        }

        // Notify the listener that the page has loaded
        if (AdWebView.this.htmlAdViewListener != null) {
          AdWebView.this.htmlAdViewListener.onAdLoaded();
        }
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request,
                                  WebResourceError error) {
        // The failing URL is always logged; the error code and description are appended only on
        // API 23 and above.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(String
            .format("Failed to load web resource url (%s)", request.getUrl().toString()));

        if (Build.VERSION.SDK_INT >= 23) {
          messageBuilder.append(": { code: ")
              .append(error.getErrorCode())
              .append(", message: ")
              .append(error.getDescription()).append(" }");
        }

        DebugLog.e("AdWebView", messageBuilder.toString());
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                      WebResourceResponse errorResponse) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(String
            .format("Failed to load web resource url (%s)", request.getUrl().toString()));

        if (Build.VERSION.SDK_INT >= 23) {
          // Same message format as load errors, carrying the HTTP status and reason phrase
          // instead.
          messageBuilder.append(": { status: ")
              .append(errorResponse.getStatusCode())
              .append(", reason: ")
              .append(errorResponse.getReasonPhrase()).append(" }");
        }

        DebugLog.e("AdWebView", messageBuilder.toString());
      }
    });
  }

  @Override
  public void draw(Canvas canvas) {
    // Skips drawing while the view has no size, such as before layout or when collapsed to zero in
    // either dimension.
    if (this.getWidth() > 0 && this.getHeight() > 0) {
      super.draw(canvas);
    }
  }

  @Override
  public void loadContent(String baseUrl, String html) {
    // Loads the HTML as data so relative links and resources resolve against baseUrl.
    this.loadDataWithBaseURL(baseUrl, html, "text/html;charset=utf-8", "UTF-8", null);
  }

  @Override
  public void setHTMLAdViewListener(@NotNull HtmlAdViewListener listener) {
    this.htmlAdViewListener = listener;
  }

  @NotNull
  @Override
  public View getView() {
    return this;
  }
}
