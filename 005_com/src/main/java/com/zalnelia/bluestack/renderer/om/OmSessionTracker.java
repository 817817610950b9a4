package com.zalnelia.bluestack.renderer.om;

import android.view.View;

/**
 * Interface for supporting both session and AdView tracking for OM.
 */
public interface OmSessionTracker {

    /**
     * View settings and version information about the partner providing the
     * integration.
     *
     * @param view The view.
     * @param versionString The versionstring
     */
    void initialization(View view, String versionString);

    /**
     * Create session.
     *
     * @param view The view.
     */
    void createSession(View view);

    /**
     * Start session.
     *
     * @param view The current view session.
     */
    void startSessionFor(View view);

    /**
     * Stop session.
     *
     * @param view The current view session.
     */
    void stopSessionFor(View view);

    /**
     * Register for impressions.
     *
     * @param view The view.
     */
    void signalImpressionFor(View view);

    /**
     * Register loaded event.
     *
     * @param view The view.
     */
    void signalAdLoaded(View view);
}
