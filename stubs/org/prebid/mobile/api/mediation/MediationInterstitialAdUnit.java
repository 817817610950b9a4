// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile.api.mediation;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

import java.util.EnumSet;

/** Interstitial unit: asks for a full-screen ad (instl 1) the size of the screen in dp. */
public class MediationInterstitialAdUnit extends MediationBaseAdUnit {

    private final Context context;
    private final EnumSet<AdUnitFormat> adUnitFormats;

    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> adUnitFormats, PrebidMediationDelegate mediationDelegate) {
        super(configId, mediationDelegate);
        this.context = context;
        this.adUnitFormats = adUnitFormats;
    }

    @Override
    void fillImp(JSONObject imp) throws Exception {
        imp.put("instl", 1);
        if (adUnitFormats != null && adUnitFormats.contains(AdUnitFormat.BANNER)) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            imp.put("banner", new JSONObject().put("format", new JSONArray().put(new JSONObject()
                    .put("w", Math.round(metrics.widthPixels / metrics.density))
                    .put("h", Math.round(metrics.heightPixels / metrics.density)))));
        }
    }
}
