// Stand-in for the Amazon APS SDK, used only so the adapters compile and run in tests; not the real service.
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

public class DTBAdResponse {

    private final Map<String, List<String>> mCustomParams;

    DTBAdResponse(Map<String, List<String>> customParams) {
        mCustomParams = customParams;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return mCustomParams;
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + mCustomParams;
    }
}
