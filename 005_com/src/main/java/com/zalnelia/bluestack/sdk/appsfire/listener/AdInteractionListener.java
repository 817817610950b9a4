package com.zalnelia.bluestack.sdk.appsfire.listener;

/**
 * Implementations receive click and close events for a single ad.
 */
public interface AdInteractionListener {

  /**
   * Called when the ad is clicked
   */
  void onAdClicked();

  /**
   * Called when the ad is closed
   */
  void onAdClosed();
}
