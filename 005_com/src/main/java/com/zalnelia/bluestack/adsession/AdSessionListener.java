/*
 * Callback contract that receives each ad session event through one method.
 */
package com.zalnelia.bluestack.adsession;

public interface AdSessionListener {
    void onAdSessionEvent(AdSessionEvent event);
}
