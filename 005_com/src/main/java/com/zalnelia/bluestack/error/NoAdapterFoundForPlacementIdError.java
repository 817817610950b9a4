/*
 * Error for a placement with no matching adapter, reporting the placement id and code 14.
 */
package com.zalnelia.bluestack.error;

public class NoAdapterFoundForPlacementIdError extends AdError {
    public NoAdapterFoundForPlacementIdError(String placementId) {
        super("No adapter found for placementId: " + placementId);
    }

    @Override
    public int getErrorCode() {
        return NO_ADAPTER_FOUND_FOR_PLACEMENT_ID;
    }
}
