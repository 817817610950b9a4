package com.zalnelia.bluestack.models;

import com.zalnelia.bluestack.enumeration.AdapterInitializationState;

/**
 * The AdapterStatus contains initialization state and localized adapter description of a mediation network SDK
 */
public class AdapterStatus {

    /**
     * This indicates the adapter's initialization state.
     */
    private AdapterInitializationState mState;

    /**
     * Mediation network SDK (adapter) provider
     */
    private String mProvider;

    /**
     * Localized description of adapter status
     */
    private String mDescriptionStatus;

    /**
     * There are no setters, so state, provider and description are fixed once built. None of them
     * is checked for null.
     */
    public AdapterStatus(AdapterInitializationState adapterInitializationState,
                         String provider, String descriptionStatus) {
        this.mState = adapterInitializationState;
        this.mProvider = provider;
        this.mDescriptionStatus = descriptionStatus;
    }

    public AdapterInitializationState getState() {
        return mState;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getDescriptionStatus() {
        return mDescriptionStatus;
    }
}
