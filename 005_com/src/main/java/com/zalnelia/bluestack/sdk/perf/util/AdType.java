/*
 * Maps each ad format to the string label returned by getValue, for example appOpen for APP_OPEN.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum AdType {
    BANNER("banner"),
    INTERSTITIAL("interstitial"),
    NATIVE("native"),
    APP_OPEN("appOpen");

    private String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
