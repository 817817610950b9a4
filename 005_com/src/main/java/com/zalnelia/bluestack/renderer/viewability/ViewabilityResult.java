/*
 * Immutable value pairing the time a view counted as visible with the whole tracked time; the
 * tracker fills both in seconds. equals and hashCode use Float.compare and Float.hashCode on both
 * fields, so NaN equals NaN and 0.0 differs from -0.0, keeping the two methods consistent with
 * each other.
 */
package com.zalnelia.bluestack.renderer.viewability;

public final class ViewabilityResult {
    
    private final float visiblePeriod;
    private final float totalPeriod;

    public ViewabilityResult(float visiblePeriod, float totalPeriod) {
        this.visiblePeriod = visiblePeriod;
        this.totalPeriod = totalPeriod;
    }

    public final float getVisiblePeriod() {
        return visiblePeriod;
    }

    public final float getTotalPeriod() {
        return totalPeriod;
    }

    @Override
    public String toString() {
        return "ViewabilityTrackResult(visiblePeriod=" + this.visiblePeriod + ", totalPeriod=" + this.totalPeriod + ')';
    }

    @Override
    public int hashCode() {
        int result1 = Float.hashCode(this.visiblePeriod);
        return result1 * 31 + Float.hashCode(this.totalPeriod);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ViewabilityResult)) return false;
        if (Float.compare(this.visiblePeriod, ((ViewabilityResult)other).visiblePeriod) != 0) return false;
        if (Float.compare(this.totalPeriod, ((ViewabilityResult)other).totalPeriod) != 0) return false;
        return true;
    }
    
}
