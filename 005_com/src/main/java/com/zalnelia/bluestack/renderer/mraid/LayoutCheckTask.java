/*
 * Checks each waited-on view once: a view that already has a size counts as ready at once, and the
 * others count on their next pre-draw, so the waiter's pending count reaches zero.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.view.View;

/* package */
class LayoutCheckTask implements Runnable {

    final MraidWebView.LayoutWaiter.PreDrawWaiter waiter;

    LayoutCheckTask(final MraidWebView.LayoutWaiter.PreDrawWaiter preDrawWaiter) {
        this.waiter = preDrawWaiter;
    }

    @Override
    public void run() {
        for (View view : waiter.views) {
            if (view.getHeight() > 0 && view.getWidth() > 0) {
                waiter.onViewReady();
            } else {
                view.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, view));
            }
        }
    }
}
