// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** An auction answer: the winning bid is seatbid[0].bid[0], null when there is none. */
public class BidResponse {

    private final Bid winningBid;
    private final HashMap<String, String> targeting = new HashMap<>();

    public BidResponse(String json) throws Exception {
        JSONArray seatbids = new JSONObject(json).optJSONArray("seatbid");
        JSONObject seat = seatbids != null ? seatbids.optJSONObject(0) : null;
        JSONArray bids = seat != null ? seat.optJSONArray("bid") : null;
        JSONObject bid = bids != null ? bids.optJSONObject(0) : null;
        winningBid = bid != null ? new Bid(bid) : null;

        JSONObject prebidExt = bid != null && bid.optJSONObject("ext") != null
                ? bid.optJSONObject("ext").optJSONObject("prebid") : null;
        JSONObject keywords = prebidExt != null ? prebidExt.optJSONObject("targeting") : null;
        if (keywords != null) {
            for (Iterator<String> keys = keywords.keys(); keys.hasNext(); ) {
                String key = keys.next();
                targeting.put(key, keywords.optString(key));
            }
        }
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    /** The bid's ext.prebid.targeting keywords, empty when it has none. */
    public HashMap<String, String> getTargeting() {
        return targeting;
    }

    /** A bid is video when its mtype is 2 or its markup is VAST. */
    public boolean isVideo() {
        if (winningBid == null) {
            return false;
        }
        return winningBid.getMtype() == 2
                || (winningBid.getAdm() != null && winningBid.getAdm().contains("<VAST"));
    }
}
