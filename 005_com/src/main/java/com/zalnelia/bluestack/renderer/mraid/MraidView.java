package com.zalnelia.bluestack.renderer.mraid;

import android.webkit.WebView;

/**
 * The view that hosts an MRAID creative: it takes the commands and tells which web view is
 * current.
 */
public interface MraidView extends MraidController {

    /**
     * The expanded web view while a two-part expansion shows, else the primary one.
     */
    WebView getCurrentWebView();

    void onResourceLoadFailed(String url);
}
