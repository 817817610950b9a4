/*
 * Counts one view as laid out on its first pre-draw, then unregisters itself so later frames don't
 * lower the waiter's count again.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Executes when Predrawing.
 *
 */
/* package */
class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final View view;
    final LayoutCheckTask task;

    PreDrawListener(final LayoutCheckTask layoutCheckTask, final View view) {
        this.task = layoutCheckTask;
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        task.waiter.onViewReady();
        // Returning true lets the frame draw.
        return true;
    }
}
