package com.zalnelia.bluestack.renderer.mraid;

import android.content.pm.ActivityInfo;

/**
 * The forceOrientation of the MRAID orientation properties.
 */
public enum OrientationLock {
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    private final int activityOrientation;

    OrientationLock(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public int getActivityOrientation() {
        return activityOrientation;
    }

    /**
     * "portrait", "landscape" or "none", in any case; null or anything else gives NONE.
     */
    public static OrientationLock fromValue(String value) {
        for (OrientationLock lock : values()) {
            if (lock.name().equalsIgnoreCase(value)) {
                return lock;
            }
        }
        return NONE;
    }
}
