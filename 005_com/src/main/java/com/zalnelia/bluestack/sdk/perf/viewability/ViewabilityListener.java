package com.zalnelia.bluestack.sdk.perf.viewability;

import android.view.View;

/**
 * Told by an ad view when its content is shown and when the impression of that content counts.
 */
public interface ViewabilityListener {

    void onViewVisible(View view);

    void onViewImpression(View view);
}
