/*
 * Error raised before SDK setup, with the fixed code SDK_UNINITIALIZED_ERROR.
 */
package com.zalnelia.bluestack.error;

public class SDKUninitializedError extends AdError{

    public SDKUninitializedError() {
        super("SDK is not initialized");
    }

    @Override
    public int getErrorCode() {
        return SDK_UNINITIALIZED_ERROR;
    }
}
