package com.zalnelia.bluestack.sdk.perf.util;

/**
 * Macros that PerfUtils.applayMacro replaces in ad URLs and content. Each is written in the
 * plain "[NAME]" form.
 */
public enum Macro {
    ADID("[ADID]"),
    PUBLISHER_ID("[PUBLISHER_ID]"),
    RANDOM_ID("[RANDOM_ID]"),
    CLICK("[CLICK]"),
    GENDER("[GENDER]"),
    AGE("[AGE]"),
    ZIP("[ZIP]"),
    LAT("[LAT]"),
    LAN("[LAN]"),
    DEVICEID("[DEVICEID]"),
    LOCAL("[LOCAL]"),
    OSVERSION("[OSVERSION]"),
    OS("[OS]"),
    PACKAGE_NAME("[PACKAGE_NAME]"),
    PLACEMENT_ID("[PLACEMENT_ID]"),
    CONNEXION("[CONNEXION]"),
    CARRIER("[CARRIER]");

    private String value;

    Macro(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
