// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
