/*
 * Callbacks that report a Criteo result for a zone, either a load with size, uuid and payload, or
 * a failure.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.util.StackHB;

public interface CriteoListener{
    void loadCriteo(String zoneId, String networkName, StackHB stack, String width, String height, String uuid, Object loadObject);
    void failCriteo(String zoneId, String workName, String height, StackHB stack);
}
