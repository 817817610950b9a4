/*
 * Callbacks for events after display: shown, failed to show with an exception, clicked, or
 * dismissed.
 */
package com.zalnelia.bluestack.mediation;

public interface AdEventListener {
    public void onAdDisplayed();

    public void onAdFailedToDisplay(Exception exception);

    public void onAdClicked();

    public void onAdDismissed();

}
