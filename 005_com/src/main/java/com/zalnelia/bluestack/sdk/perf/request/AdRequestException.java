package com.zalnelia.bluestack.sdk.perf.request;

/**
 * Signals an error while requesting or parsing an ad
 */
public class AdRequestException extends Exception {
    /**
     * Exceptions are Serializable, so the version id is fixed.
     */
    private static final long serialVersionUID = 1L;

    public AdRequestException(String msg) {
        super(msg);
    }

    public AdRequestException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
