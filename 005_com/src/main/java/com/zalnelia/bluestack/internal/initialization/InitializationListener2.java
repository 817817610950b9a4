package com.zalnelia.bluestack.internal.initialization;

import com.zalnelia.bluestack.models.AdapterInitializationStatus;

/**
 * Receives the initialization results for every adapter in one call.
 */
public interface InitializationListener2 {
    void onInitialized(AdapterInitializationStatus status);
}
