/*
 * Maps each ad format constant to a fixed lowercase string, which getFormat returns unchanged.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum AdFormat {
    HTML("html"),
    IMAGE("image"),
    VAST("vast"),
    VIDEO("video");

    private String mFormat;

    AdFormat(String format) {
        this.mFormat = format;
    }

    public String getFormat() {
        return mFormat;
    }
}
