// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.bidding;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdPlacement;

public class SASBiddingManager {

    public interface BiddingManagerListener {
        void onBiddingManagerAdLoaded(SASBiddingAdResponse response);

        void onBiddingManagerAdFailedToLoad(SASException e);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement mPlacement;
    private final SASBiddingAdFormatType mFormatType;
    private final SASBiddingCurrency mCurrency;
    private BiddingManagerListener mListener;

    public SASBiddingManager(Context context, SASAdPlacement placement, SASBiddingAdFormatType formatType,
                             SASBiddingCurrency currency) {
        mPlacement = placement;
        mFormatType = formatType;
        mCurrency = currency;
    }

    public void setBiddingManagerListener(BiddingManagerListener listener) {
        mListener = listener;
    }

    /**
     * Answers on the main looper. The stand-in's CPM comes from the placement ids:
     * (siteId + pageId + formatId) modulo 1000, in hundredths, e.g. ids 1, 2, 3 bid 0.06.
     */
    public void loadAd() {
        mHandler.post(() -> {
            BiddingManagerListener listener = mListener;
            if (listener == null) {
                return;
            }
            SASException error = mPlacement == null ? new SASException("No placement") : mPlacement.check();
            if (error != null) {
                listener.onBiddingManagerAdFailedToLoad(error);
                return;
            }
            long ids = mPlacement.getSiteId() + mPlacement.getPageId() + mPlacement.getFormatId();
            double cpm = (ids % 1000) / 100.0;
            listener.onBiddingManagerAdLoaded(new SASBiddingAdResponse(mPlacement, mFormatType, new SASBiddingAdPrice(cpm, mCurrency)));
        });
    }
}
