package com.zalnelia.bluestack.error;

public class NotShownInterstitialError extends AdError {

    public NotShownInterstitialError() {
        super("Interstitial not shown");
    }
}
