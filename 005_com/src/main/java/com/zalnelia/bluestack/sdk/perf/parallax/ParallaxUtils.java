/*
 * Derives a parallax offset from the size of the window's decor view. getParallaxOffset asks
 * getScreenSize, which reaches the decor view through getContentFrameLayout and getDecorView, then
 * subtracts a fixed top margin from the height.
 */
package com.zalnelia.bluestack.sdk.perf.parallax;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.global.Constants;

public abstract class ParallaxUtils {

    /**
     * Falls back to the view's measured height only when the decor view is not a FrameLayout; for
     * example, a decor view 1920 px tall gives 1920 minus Constants.MARGIN_TOP_PARALEX.
     */
    public static int getParallaxOffset(Context context, View view) {
        int screenSize[] = getScreenSize(context);
        int i = view.getMeasuredHeight();
        if (screenSize != null) {
            i = screenSize[1];
        }
        return i - Constants.MARGIN_TOP_PARALEX;
    }

    public static int[] getScreenSize(Context context) {
        View view = getContentFrameLayout(context);
        if (view != null) {
            return new int[]{
                    view.getWidth(), view.getHeight()
            };
        } else {
            return null;
        }
    }

    public static FrameLayout getContentFrameLayout(Context context) {
        View view = getDecorView(context);
        FrameLayout framelayout = null;
        if (view instanceof FrameLayout) {
            framelayout = (FrameLayout) view;
        }
        return framelayout;
    }

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException before any
     * size is read.
     */
    public static View getDecorView(Context context) {
        return ((Activity) context).getWindow().getDecorView();
    }
}
