/*
 * Single entry point that loads an ad from an AppOpenAdConfiguration and reports the result to a
 * MediationAdLoadListener.
 */
package com.zalnelia.bluestack.mediation;

public interface MediationLoader {

    void loadAd(AppOpenAdConfiguration request, MediationAdLoadListener listener);
}
