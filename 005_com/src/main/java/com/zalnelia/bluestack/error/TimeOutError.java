package com.zalnelia.bluestack.error;

public class TimeOutError extends AdError {

    public TimeOutError() {
        super("Time Out");
    }

    public TimeOutError(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return TIME_OUT_ERROR;
    }
}
