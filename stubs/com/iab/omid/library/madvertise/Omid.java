// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.0.0-stand-in";

    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Marks the SDK active; sessions can be created only afterwards.
     */
    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }
}
