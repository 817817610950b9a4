// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

/** Banner unit: asks for one banner of the given size. It never refreshes by itself. */
public class MediationBannerAdUnit extends MediationBaseAdUnit {

    private final AdSize adSize;

    public MediationBannerAdUnit(Context context, String configId, AdSize size, PrebidMediationDelegate mediationDelegate) {
        super(configId, mediationDelegate);
        this.adSize = size;
    }

    @Override
    void fillImp(JSONObject imp) throws Exception {
        JSONObject banner = new JSONObject();
        if (adSize != null) {
            banner.put("format", new JSONArray().put(
                    new JSONObject().put("w", adSize.getWidth()).put("h", adSize.getHeight())));
        }
        imp.put("banner", banner);
    }

    /** Nothing to stop: this stand-in fetches only when fetchDemand is called. */
    public void stopRefresh() {
    }
}
