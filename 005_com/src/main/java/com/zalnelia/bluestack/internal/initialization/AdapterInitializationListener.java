/*
 * Callback that receives an AdapterInitializationStatus once adapter initialization reports its
 * result.
 */
package com.zalnelia.bluestack.internal.initialization;

import com.zalnelia.bluestack.models.AdapterInitializationStatus;

public interface AdapterInitializationListener {
    void onInitialized(AdapterInitializationStatus status);
}
