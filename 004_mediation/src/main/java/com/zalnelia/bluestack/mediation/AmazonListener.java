/*
 * Callbacks for one Amazon bid attempt: the bid response on success or the error on failure, each
 * with token key and StackHB.
 */
package com.zalnelia.bluestack.mediation;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.zalnelia.bluestack.util.StackHB;

public interface AmazonListener {
    void loadAmazon(DTBAdResponse dtbAdResponse, String tokenKey, StackHB stackHB);
    void failAmazon(AdError adError, String tokenKey, StackHB stackHB);
}
