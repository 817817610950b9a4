package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.graphics.Rect;

/**
 * The sizes MRAID reports to the page, kept in pixels: the screen, the largest area the ad may
 * take (maximum size), the ad's place in the layout (default position) and its current place.
 */
public class ScreenMetrics {

    private final Context context;
    private final Rect screenRect = new Rect();
    private final Rect maxSizeRect = new Rect();
    private final Rect defaultAdRect = new Rect();
    private final Rect currentAdRect = new Rect();

    public ScreenMetrics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setScreenSize(int width, int height) {
        screenRect.set(0, 0, width, height);
    }

    public void setMaxSize(int x, int y, int width, int height) {
        maxSizeRect.set(x, y, x + width, y + height);
    }

    public void setDefaultBounds(int x, int y, int width, int height) {
        defaultAdRect.set(x, y, x + width, y + height);
    }

    public void setCurrentBounds(int x, int y, int width, int height) {
        currentAdRect.set(x, y, x + width, y + height);
    }

    public Rect getScreenRect() {
        return screenRect;
    }

    public Rect getMaxSizeRect() {
        return maxSizeRect;
    }

    public Rect getDefaultAdRect() {
        return defaultAdRect;
    }

    public Rect getCurrentAdRect() {
        return currentAdRect;
    }

    /**
     * Pixels to density-independent pixels, the unit of MRAID.
     */
    int toDp(int pixels) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }
}
