/*
 * Base exception for ad failures. It carries a message and an integer code chosen from the public
 * constants. Subclasses fix their own code by overriding getErrorCode, and the base class always
 * reports UNDEFINED_ERROR.
 */
package com.zalnelia.bluestack.error;

public class AdError extends Exception {
    public final static int WRONG_PLACEMENT_ERROR = 0;
    public final static int NO_INTERNET_ERROR = 1;
    public final static int SDK_UNINITIALIZED_ERROR = 2;
    public final static int CAPPED_REQUEST_ERROR = 3;
    public final static int LOCKED_PLACEMENT_ERROR = 4;
    public final static int BUSY_FACTORY_ERROR = 5;
    public final static int NO_AD_ERROR = 7;
    public final static int INTERSTITIAL_COOLDOWN_ERROR = 8;
    public final static int INTERSTITIAL_ALREADY_SHOWN_ERROR = 9;
    public final static int TIME_OUT_ERROR = 10;
    public final static int ADAPTER_NOT_FOUND_ERROR = 11;
    public final static int BLOCKED_BY_GDPR = 12;
    public final static int AD_EXPIRED = 13;
    public static final int NO_ADAPTER_FOUND_FOR_PLACEMENT_ID = 14;

    public final static int UNDEFINED_ERROR = -1;

    public AdError(String message) {
        super(message);
    }

    /**
     * Returns -1 unless a subclass overrides it. Callers can tell error kinds apart by comparing
     * the result with the constants above.
     */
    public int getErrorCode() {
        return UNDEFINED_ERROR;
    }
}
