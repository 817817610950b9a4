/*
 * Handles an impression request for a FullscreenAdActivity. It calls the response's impression URL
 * and passes the response's maximum viewability time to the activity's tracker, then builds the
 * impression web view on the UI thread.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.view.View;

import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;

class ImpressionRequestHandler implements ImpressionManager.ImpressionRequestedListener {

    final FullscreenAdActivity activity;

    ImpressionRequestHandler(FullscreenAdActivity fullscreenAdActivity) {
        this.activity = fullscreenAdActivity;
    }

    @Override
    public void onImpressionRequested(View view) {
        activity.mAdResponse.callAdImpressionUrl();

        if ((activity.mImpManager) != null) {
            activity.mImpManager.setMaxViewabilityTime(activity.mAdResponse.getMaxViewabilityTime());
        }

        activity.runOnUiThread(new ShowImpressionWebViewTask(this));
    }
}
