/*
 * Captures one moment of a view's on-screen state: the time, the size of its globally visible
 * rectangle, how much of the view's own area that rectangle covers as a whole percent, and the
 * combined alpha of the view and its direct parent. isSameAs compares content but ignores the
 * time, so a caller can skip recording unchanged states. meetsSettings checks the values against
 * minimum width, height, percent and alpha and stores the outcome, which isVisible returns
 * afterwards; before that call isVisible is false.
 */
package com.zalnelia.bluestack.renderer.viewability;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelia.bluestack.sdk.perf.viewability.AdViewabilitySettings;

public class ViewSnapshot {
    
    private int percent;
    private float alpha;
    /**
     * Visible width and height in pixels as boxed Integers, which getWidth and getHeight cast
     * back; an empty rect gives 0 by 0.
     */
    private Pair size;
    /**
     * Set only by meetsSettings, so it stays false until that has been called.
     */
    private boolean visible;
    private float percentFraction;
    /**
     * Wall-clock milliseconds at construction; the tracker subtracts neighbouring snapshots'
     * timestamps to get interval lengths.
     */
    private long timestamp;
    
    ViewSnapshot(View view) {
        this.timestamp = System.currentTimeMillis();
        this.size = computeSize(view);
        this.percent = computePercent(view, size);
        this.percentFraction = this.percent / 100f;
        this.alpha = computeAlpha(view);
    }
    
    private int computePercent(View view, Pair size) {
        int viewSize = view.getWidth() * view.getHeight();
        int foundSize = (int) size.first * (int) size.second;
        // A view that is not shown keeps its rect, so it counts as 0 percent here.
        if (foundSize == 0 || !view.isShown()) {
            return 0;
        } else {
            // The cast truncates: a 300x250 view with a 300x125 visible rect gives 37500 / 75000 =
            // 0.5, so 50, and a ratio of 0.999 gives 99.
            return (int) ((foundSize / (float)viewSize) * 100);
        }
    }

    private float computeAlpha(View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            // Only the direct parent's alpha is multiplied in, e.g. parent 0.5 and view 0.8 give
            // 0.4; higher ancestors are not included.
            return ((ViewGroup)view.getParent()).getAlpha() * view.getAlpha();
        } else {
            return view.getAlpha();
        }
    }

    private Pair computeSize(View view) {
        Rect rect = new Rect();
        // A view with no part on screen gets false, and the rect may then still hold its full size.
        if (!view.getGlobalVisibleRect(rect)) {
            rect.setEmpty();
        }
        return new Pair(rect.width(), rect.height());
    }

    int getWidth() {
        return (int) this.size.first;
    }
    
    int getHeight() {
        return (int) this.size.second;
    }
    
    int getPercent() {
        return this.percent;
    }
    
    float getAlpha() {
        return this.alpha;
    }
    
    /**
     * Width, height, percent and exact float alpha must all match; the timestamp and visible flag
     * are not compared, and null gives false.
     */
    public boolean isSameAs(ViewSnapshot other) {
        if (other == null) {
            return false;
        }
        return this.getWidth() == other.getWidth() 
                && this.getHeight() == other.getHeight() 
                && this.percent == other.getPercent()
                && this.alpha == other.getAlpha();
    }
    
    /**
     * Each minimum is inclusive; the result is kept in visible so a later identical snapshot can
     * reuse it through isVisible.
     */
    boolean meetsSettings(AdViewabilitySettings settings) {
        boolean sizeOK = this.getWidth() >= settings.getMinWidth() 
                && this.getHeight() >= settings.getMinHeight();
        boolean percentOK = this.getPercent() >= settings.getMinPercent();
        boolean alphaOK = this.getAlpha() >= settings.getMinAlpha();
        this.visible = sizeOK && percentOK && alphaOK;
        return this.visible;
    }
    
    boolean isVisible() {
        return this.visible;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "{"
                + "size=" + size
                + ", percent=" + percent
                + ", alpha=" + alpha
                + '}';
    }
}
