/*
 * Pairs each click destination with a string label; openUrl in PerfUtils branches on these
 * constants.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum ClickTarget {
    EXTERNAL("external"),
    INAPP("inapp");

    private String value;

    ClickTarget(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
