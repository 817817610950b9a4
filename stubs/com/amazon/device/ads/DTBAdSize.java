// Stand-in for the Amazon APS SDK, used only so the adapters compile and run in tests; not the real service.
package com.amazon.device.ads;

public class DTBAdSize {

    private final int mWidth;
    private final int mHeight;
    private final String mSlotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        mWidth = width;
        mHeight = height;
        mSlotUUID = slotUUID;
    }

    String getSlotUUID() {
        return mSlotUUID;
    }

    /** "WxH", or "interstitial" for an interstitial slot. */
    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {

        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }

        @Override
        public String toString() {
            return "interstitial";
        }
    }
}
