/*
 * Callbacks that report a Smart result for a zone: either a load with a payload and value, or a
 * failure.
 */
package com.zalnelia.bluestack.listener;

import com.zalnelia.bluestack.util.StackHB;

public interface EquativListener {
    void failSmart(String zoneId, StackHB stack);
    void loadSmart(Object loadObject, String value, StackHB stack);
}
