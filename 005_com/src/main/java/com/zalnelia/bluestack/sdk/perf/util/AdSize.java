package com.zalnelia.bluestack.sdk.perf.util;

/**
 * An AdSize is an object that represents the total dimensions of an ad.
 *
 * An ad can be wider than the screen, taller than the screen, or both. Two different values are
 * returned for the width and height of the AdSize to make it clear that the AdSize may not match the
 * display dimensions in certain cases.
 */

public class AdSize {
    public static final int MIN_VIDEO_WIDTH = 267;
    public static final int MIN_VIDEO_HEIGHT = 150;
    /**
     * A width of -1 marks a banner with no fixed width.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Get the default size for a banner.
     *
     * @return a standard banner size.
     */
    public static AdSize getBanner() {
        return new AdSize(320, 50);
    }
    /**
     * Get the size for a banner with height 50.
     *
     * @param width Width provided by user that will determine the banner width
     * @return ad size with width set to value provided (at least 320) and height fixed to 50.
     */
    public static AdSize getAdsHeight50Banner(int width) {
        // Widths below 320 are raised, so 300 gives a 320x50 banner.
        int adWidth = Math.max(width, 320);
        return new AdSize(adWidth, 50);
    }

    /**
     * Get the size for a banner with height 50 and no fixed width.
     *
     * @return ad size with width set to -1 and height fixed to 50.
     */
    public static AdSize getAdsHeight50Banner() {
        return new AdSize(-1, 50);
    }

    /**
     * Get the size for a banner with height 90.
     *
     * @param width Width provided by user to determine for the banner width
     * @return ad size with width set to value provided (at least 320) and height fixed to 90.
     */
    public static AdSize getAdsHeight90Banner(int width) {
        int adWidth = Math.max(width, 320);
        return new AdSize(adWidth, 90);
    }

    /**
     * Get the size for a banner with height 90 and no fixed width.
     *
     * @return ad size with width set to -1 and height fixed to 90.
     */
    public static AdSize getAdsHeight90Banner() {
        return new AdSize(-1, 90);
    }

    /**
     * Get the default size for a rectangular ad.
     *
     * @return ad size with width 300 and height 250.
     */
    public static AdSize getAdsSizeHeight250Rectangle() {
        return new AdSize(300, 250);
    }

    /**
     * Get a custom size for a rectangular ad.
     *
     * @param width Width provided by user that will determine the mpu width
     * @param height Height provided by user that will determine the mpu height
     * @return ad size with width at least 320 and height at least 250.
     */
    public static AdSize getAdsSizeCustomRectangle(int width, int height) {
        // Both minimums apply, so a custom rectangle is at least 320x250, which is wider than the
        // 300x250 default.
        int adWidth = Math.max(width, 320);
        int adHeight = Math.max(height, 250);
        return new AdSize(adWidth, adHeight);
    }

    /**
     * Construct a custom ad size.
     *
     * @param width the width.
     * @param height the height.
     */
    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the width.
     *
     * @return the ad's width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Sets the width, at least 320.
     *
     * @param width the width.
     *
     */
    public void setWidth(int width) {
        // Because of the clamp, a width of -1 cannot be set again after construction. Height has
        // no setter and stays as constructed.
        mWidth = Math.max(width, 320);
    }

    /**
     * Returns the height.
     *
     * @return the ad's height.
     */
    public int getHeight() {
        return mHeight;
    }
}
