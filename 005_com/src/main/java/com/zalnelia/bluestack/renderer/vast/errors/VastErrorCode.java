package com.zalnelia.bluestack.renderer.vast.errors;

/**
 * VAST error codes, put in place of the [ERRORCODE] macro of the error URLs.
 */
public enum VastErrorCode {
    XML_PARSING_ERROR(100),
    WRAPPER_TIMEOUT(301),
    WRAPPER_LIMIT_REACHED(302),
    NO_ADS_VAST_RESPONSE(303),
    VAST_LINEAR_AD_ERROR(400),
    NO_SUPPORTED_MEDIA_FILE(403);

    private final int code;

    VastErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
