// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.model;

public class SASAdInfo {

    private final SASAdPlacement mPlacement;
    private final Double mAspectRatio;

    /**
     * @param aspectRatio width / height of the loaded ad, null when unknown
     */
    public SASAdInfo(SASAdPlacement placement, Double aspectRatio) {
        mPlacement = placement;
        mAspectRatio = aspectRatio;
    }

    public Double getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public String toString() {
        return "SASAdInfo{" + mPlacement + ", aspectRatio=" + mAspectRatio + "}";
    }
}
