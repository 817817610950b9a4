// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONObject;

/** Settings a bid passes to the SDK in its ext.passthrough object; only "muted" is read. */
public class MobileSdkPassThrough {

    private final Boolean muted;

    public MobileSdkPassThrough(JSONObject json) {
        muted = json.isNull("muted") ? null : json.optBoolean("muted");
    }

    /** Null when the bid does not say. */
    public Boolean isMuted() {
        return muted;
    }
}
