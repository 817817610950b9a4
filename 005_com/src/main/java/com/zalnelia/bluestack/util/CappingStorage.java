/*
 * Saves per-placement capping JSON strings: the current status and the settings last applied.
 */
package com.zalnelia.bluestack.util;

public interface CappingStorage {
    void setCurrentCapping(String placementId, String cappingState);
    void setCurrentCappingLast(String placementId, String cappingState);
    String getCurrentCapping(String placementId);
    String getCurrentCappingLast(String placementId);
}
