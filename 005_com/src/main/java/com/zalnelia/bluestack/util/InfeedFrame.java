/*
 * Frame sized from a width and an aspect-ratio string.
 */
package com.zalnelia.bluestack.util;

public class InfeedFrame extends Frame {

    public static final String INFEED_RATIO_16_9 = "ratio-16-9";
    public static final String INFEED_RATIO_4_3 = "ratio-4-3";


    /**
     * Height is width times the ratio, truncated by the int cast: width 320 gives 180 for 16:9 and
     * 240 otherwise.
     */
    public InfeedFrame(int width, String ration_value) {

        this.setWidth(width);
        this.setHeight((int) (width * getRatioValue(ration_value)));
    }

    public InfeedFrame(int width) {

        this(width, INFEED_RATIO_16_9);
    }


    /**
     * Any value other than the exact 16:9 string, null included, yields 3/4.
     */
    private float getRatioValue(String ration_value) {


        float value;
        if (INFEED_RATIO_16_9.equals(ration_value)) {

            value = 9f / 16f;
        } else {
            value = 3f / 4f;
        }

        return value;
    }

}
