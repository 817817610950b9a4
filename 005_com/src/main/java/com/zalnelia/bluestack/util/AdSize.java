/*
 * Holds predefined ad frame dimensions as shared Frame constants; the dynamic variants pass
 * UNDEFINED_WIDTH (-1) in place of a fixed width while keeping a fixed height.
 */
package com.zalnelia.bluestack.util;

public class AdSize {

    public static final int UNDEFINED_WIDTH = -1;
    public static final int UNDEFINED_HEIGHT = -1;
    public static final Frame BANNER = new Frame(320, 50);
    /**
     * -1 stands in place of a pixel width here, not as a real size.
     */
    public static final Frame DYNAMIC_BANNER = new Frame(UNDEFINED_WIDTH, 50);
    public static final Frame LARGE_BANNER = new Frame(320, 100);
    public static final Frame FULL_BANNER = new Frame(468, 60);
    public static final Frame LEADERBOARD = new Frame(728, 90);
    public static final Frame DYNAMIC_LEADERBOARD = new Frame(UNDEFINED_WIDTH, 90);
    public static final Frame MEDIUM_RECTANGLE = new Frame(300, 250);

    private int mWidth;
    private int mHeight;

    private AdSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }
}
