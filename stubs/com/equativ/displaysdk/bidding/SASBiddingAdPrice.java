// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.bidding;

public class SASBiddingAdPrice {

    private final double mCpm;
    private final SASBiddingCurrency mCurrency;

    public SASBiddingAdPrice(double cpm, SASBiddingCurrency currency) {
        mCpm = cpm;
        mCurrency = currency;
    }

    public double getCpm() {
        return mCpm;
    }

    public SASBiddingCurrency getCurrency() {
        return mCurrency;
    }

    @Override
    public String toString() {
        return mCpm + " " + mCurrency;
    }
}
