// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "AdError(code=" + mCode + ", message=" + mMessage + ")";
    }
}
