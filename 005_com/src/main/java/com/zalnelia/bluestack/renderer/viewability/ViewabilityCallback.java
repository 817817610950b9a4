/*
 * Receives the visible and total time once a tracker reports.
 */
package com.zalnelia.bluestack.renderer.viewability;

public interface ViewabilityCallback {

    void onResult(ViewabilityResult result);
}
