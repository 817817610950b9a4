// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.bidding;

import com.equativ.displaysdk.model.SASAdPlacement;

public class SASBiddingAdResponse {

    private final SASAdPlacement mPlacement;
    private final SASBiddingAdFormatType mFormatType;
    private final SASBiddingAdPrice mPrice;

    public SASBiddingAdResponse(SASAdPlacement placement, SASBiddingAdFormatType formatType, SASBiddingAdPrice price) {
        mPlacement = placement;
        mFormatType = formatType;
        mPrice = price;
    }

    public SASAdPlacement getAdPlacement() {
        return mPlacement;
    }

    public SASBiddingAdFormatType getFormatType() {
        return mFormatType;
    }

    public SASBiddingAdPrice getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SASBiddingAdResponse{" + mFormatType + ", " + mPlacement + ", " + mPrice + "}";
    }
}
