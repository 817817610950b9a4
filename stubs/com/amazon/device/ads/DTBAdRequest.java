// Stand-in for the Amazon APS SDK, used only so the adapters compile and run in tests; not the real service.
// For tests of a bidder that times out: a slot whose UUID is "no-answer" gets no answer at all.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DTBAdRequest {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DTBAdSize> mSizes = new ArrayList<>();

    public void setSizes(DTBAdSize... sizes) {
        mSizes.clear();
        mSizes.addAll(Arrays.asList(sizes));
    }

    /**
     * Answers on the main looper. The response's custom params come from the slots set:
     * "slot_uuid" lists their UUIDs and "slot_size" their sizes, in order.
     */
    public void loadAd(DTBAdCallback callback) {
        AdError error = AdRegistration.getAppKey() == null ? new AdError(1, "AdRegistration.getInstance was not called")
                : mSizes.isEmpty() ? new AdError(2, "No slot size set") : null;
        Map<String, List<String>> params = new LinkedHashMap<>();
        params.put("slot_uuid", new ArrayList<>());
        params.put("slot_size", new ArrayList<>());
        for (DTBAdSize size : mSizes) {
            if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
                error = error != null ? error : new AdError(2, "Slot " + size + " has no UUID");
            }
            params.get("slot_uuid").add(size.getSlotUUID());
            params.get("slot_size").add(size.toString());
        }
        AdError result = error;
        if (params.get("slot_uuid").contains("no-answer")) return;
        mHandler.post(() -> {
            if (result != null) {
                callback.onFailure(result);
            } else {
                callback.onSuccess(new DTBAdResponse(params));
            }
        });
    }
}
