/*
 * Base type for the trackers that TrackingsHandler stores and forwards consent changes to.
 */
package com.zalnelia.bluestack.trackings;

public abstract class Tracking {
    // Pass consent
    abstract void setConsent(boolean consent);
}
