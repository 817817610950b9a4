// Stand-in for the Amazon APS SDK, used only so the adapters compile and run in tests; not the real service.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
