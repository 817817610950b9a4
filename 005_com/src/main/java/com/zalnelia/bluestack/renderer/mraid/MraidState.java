package com.zalnelia.bluestack.renderer.mraid;

import java.util.Locale;

public enum MraidState {

    /**
     * Indicates a view that is in the process of loading.
     */
    LOADING,

    /**
     * Indicates a view that is not expanded.
     */
    DEFAULT,

    /**
     * Indicates a view that is expanded.
     */
    EXPANDED,

    /**
     * A view that is not on screen.
     */
    HIDDEN,

    /**
     * Indicates a view that is being resized.
     */
    RESIZED;

    /**
     * Gets the current state in lowercase.
     *
     * @return the state of the current view.
     */
    public String toLowerCaseName() {
        // Locale.US keeps the result ASCII. Under a Turkish default locale, HIDDEN would otherwise
        // lowercase to a dotless-i form instead of "hidden".
        return toString().toLowerCase(Locale.US);
    }
}
