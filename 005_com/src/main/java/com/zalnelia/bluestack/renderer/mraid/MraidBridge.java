package com.zalnelia.bluestack.renderer.mraid;

import android.graphics.Rect;

import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Native to page half of MRAID: tells the page's MRAID script (the SDK's mraid.js) the state,
 * sizes and results, by calling functions of its window.mraidbridge object. The page to native
 * half are the mraid:// URLs that {@link MraidWebView} routes. Sizes go in dp. After release
 * nothing more is sent.
 */
public class MraidBridge {

    private MraidWebView webView;
    private boolean visible;
    private boolean watching = true;

    public MraidBridge(MraidWebView webView) {
        this.webView = webView;
    }

    public void setState(MraidState state) {
        call("setState(" + JSONObject.quote(state.toLowerCaseName()) + ")");
    }

    public void setPlacementType(PlacementType placementType) {
        call("setPlacementType(" + JSONObject.quote(placementType.toString().toLowerCase(Locale.US)) + ")");
    }

    /**
     * The page sees the ad as viewable while it is visible and watched.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        call("setIsViewable(" + (visible && watching) + ")");
    }

    public void setWatching(boolean watching) {
        this.watching = watching;
        call("setIsViewable(" + (visible && watching) + ")");
    }

    public void setSupportedFeatures(boolean sms, boolean tel, boolean calendar, boolean storePicture,
                                     boolean inlineVideo) {
        call("setSupports({sms:" + sms + ",tel:" + tel + ",calendar:" + calendar
                + ",storePicture:" + storePicture + ",inlineVideo:" + inlineVideo + "})");
    }

    public void setScreenMetrics(ScreenMetrics metrics) {
        Rect screen = metrics.getScreenRect();
        Rect max = metrics.getMaxSizeRect();
        call("setScreenSize(" + metrics.toDp(screen.width()) + "," + metrics.toDp(screen.height()) + ");"
                + "mraidbridge.setMaxSize(" + metrics.toDp(max.width()) + "," + metrics.toDp(max.height()) + ");"
                + "mraidbridge.setDefaultPosition(" + position(metrics, metrics.getDefaultAdRect()) + ");"
                + "mraidbridge.setCurrentPosition(" + position(metrics, metrics.getCurrentAdRect()) + ")");
    }

    public void sendReady() {
        call("notifyReady()");
    }

    /**
     * Tells the page that the command it sent is done, so it may send the next.
     */
    public void notifyHandled(String command) {
        call("nativeCallComplete(" + JSONObject.quote(command) + ")");
    }

    public void reportError(String action, String message) {
        call("notifyError(" + JSONObject.quote(message) + "," + JSONObject.quote(action) + ")");
    }

    public void release() {
        webView = null;
    }

    private static String position(ScreenMetrics metrics, Rect rect) {
        return metrics.toDp(rect.left) + "," + metrics.toDp(rect.top) + ","
                + metrics.toDp(rect.width()) + "," + metrics.toDp(rect.height());
    }

    private void call(String js) {
        if (webView != null) {
            webView.loadUrl("javascript:if (window.mraidbridge) { mraidbridge." + js + "; }");
        }
    }
}
