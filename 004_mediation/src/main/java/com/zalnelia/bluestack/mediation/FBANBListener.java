/*
 * Callbacks for an Audience Network bidding attempt: the bidder token with placement and property
 * IDs, or a failure.
 */
package com.zalnelia.bluestack.mediation;

import com.zalnelia.bluestack.util.StackHB;

public interface FBANBListener {
    void loadAudienceNetwork(String biddingToken, String tokenKey, StackHB stackHB, String placementId, String propertyId);
    void failAudienceNetwork(String tokenKey, StackHB stackHB);
}
