// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.util;

import android.content.Context;

public class SASConfiguration {

    public static final SASConfiguration INSTANCE = new SASConfiguration();

    private boolean mConfigured;

    private SASConfiguration() {
    }

    public void configure(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mConfigured = true;
    }

    public boolean isConfigured() {
        return mConfigured;
    }

    public void setLoggingEnabled(boolean enabled) {
        // The stand-in writes no logs.
    }
}
