/*
 * Callbacks from the Audience Network bidding helper: the bidder token and IDs on load, or a
 * failure.
 */
package com.zalnelia.bluestack.mediation;

import com.soltebex.util.MNGStackHB;

public interface BluestackFBANBListener {

    void loadAudienceNetwork(final String bidderToken, final String tokenKey, final MNGStackHB stackHB, String placementId, String propertyId);

    void failAudienceNetwork(String tokenKey, MNGStackHB stackHB);

}
