/*
 * Names the four screen corners with hyphenated labels; fromValue turns a label back into a
 * constant.
 */
package com.zalnelia.bluestack.sdk.perf.util;

public enum  CornerPosition {

    TOPRIGHT("top-right"),
    TOPLEFT("top-left"),
    BOTTOMRIGHT("bottom-right"),
    BOTTOMLEFT("bottom-left");

    private String value;

    CornerPosition(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unknown label falls back to TOPRIGHT, and null never throws because equals is
     * called on the constant's label.
     */
    public static CornerPosition fromValue(String value) {

        CornerPosition position = CornerPosition.TOPRIGHT;
        if(CornerPosition.BOTTOMRIGHT.getValue().equals(value)) {
            position = CornerPosition.BOTTOMRIGHT;
        } else if (CornerPosition.TOPLEFT.getValue().equals(value)) {
            position = CornerPosition.TOPLEFT;
        } else if (CornerPosition.BOTTOMLEFT.getValue().equals(value)) {
            position = CornerPosition.BOTTOMLEFT;
        }

        return position;
    }


}
