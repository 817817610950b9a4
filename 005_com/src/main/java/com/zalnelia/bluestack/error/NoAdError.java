package com.zalnelia.bluestack.error;

public class NoAdError extends AdError {

    public NoAdError() {
        super("No ad");
    }

    public NoAdError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return NO_AD_ERROR;
    }
}
