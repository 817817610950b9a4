// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.ad.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.equativ.displaysdk.bidding.SASBiddingAdFormatType;
import com.equativ.displaysdk.bidding.SASBiddingAdResponse;
import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdInfo;
import com.equativ.displaysdk.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

    public interface BannerListener {
        void onBannerAdLoaded(SASAdInfo adInfo);

        void onBannerAdFailedToLoad(SASException e);

        void onBannerAdExpanded();

        void onBannerAdCollapsed();

        void onBannerAdClicked();

        void onBannerAdRequestClose();

        void onBannerAdAudioStart();

        void onBannerAdAudioStop();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BannerListener mListener;

    public SASBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBannerAdClicked();
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
    }

    public void onDestroy() {
        mListener = null;
        removeAllViews();
    }

    /**
     * Unlike the Equativ SDK, which requests the ad from its server, this stub fetches nothing:
     * the result comes only from the placement's own check, on a later main-looper turn.
     */
    public void loadAd(SASAdPlacement placement) {
        load(placement, placement == null ? new SASException("No placement") : placement.check());
    }

    public void loadAd(SASBiddingAdResponse response) {
        if (response == null || response.getFormatType() != SASBiddingAdFormatType.BANNER) {
            load(null, new SASException("Not a banner bidding response: " + response));
        } else {
            loadAd(response.getAdPlacement());
        }
    }

    /**
     * Calls the listener on the main looper. The aspect ratio is this view's own, or null before
     * it is laid out.
     */
    private void load(SASAdPlacement placement, SASException error) {
        mHandler.post(() -> {
            if (mListener == null) {
                return;
            }
            if (error != null) {
                mListener.onBannerAdFailedToLoad(error);
            } else {
                Double ratio = getWidth() > 0 && getHeight() > 0 ? (double) getWidth() / getHeight() : null;
                mListener.onBannerAdLoaded(new SASAdInfo(placement, ratio));
            }
        });
    }
}
