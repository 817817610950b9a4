// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.rendering.bidding.display;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.HashMap;

/** What an ad unit hands a won bid to; the project implements it. */
public interface PrebidMediationDelegate {

    boolean canPerformRefresh();

    void handleKeywordsUpdate(HashMap<String, String> keywords);

    void setResponseToLocalExtras(BidResponse response);
}
