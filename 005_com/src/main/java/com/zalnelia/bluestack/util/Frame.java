package com.zalnelia.bluestack.util;

/**
 * Width and height of an ad, in dp. A width of AdSize.UNDEFINED_WIDTH means the full width.
 */
public class Frame {

    private int width;
    private int height;

    public Frame() {
    }

    public Frame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
