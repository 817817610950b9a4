package com.zalnelia.bluestack.sdk.perf.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the touches given to a view and tells the listener when one of them is a tap inside
 * that view, so a page load that follows counts as a user interaction.
 */
public class TouchTracker extends GestureDetector.SimpleOnGestureListener {

    /**
     * Told on each tap inside the tracked view.
     */
    public interface TouchListener {
        void onInteraction();
    }

    private final View view;
    private final GestureDetector detector;
    private TouchListener listener;

    public TouchTracker(Context context, View view) {
        this.view = view;
        this.detector = new GestureDetector(context, this);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public void track(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Coordinates of a touch event are relative to the view it was given to.
        boolean inside = event.getX() >= 0 && event.getY() >= 0
                && event.getX() <= view.getWidth() && event.getY() <= view.getHeight();
        if (inside && listener != null) {
            listener.onInteraction();
        }
        return false;
    }
}
