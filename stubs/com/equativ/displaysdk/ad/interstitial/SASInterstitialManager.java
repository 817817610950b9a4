// Stand-in for the Equativ display SDK, used only so the adapters compile and run in tests; not the real service.
package com.equativ.displaysdk.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.equativ.displaysdk.bidding.SASBiddingAdFormatType;
import com.equativ.displaysdk.bidding.SASBiddingAdResponse;
import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdInfo;
import com.equativ.displaysdk.model.SASAdPlacement;
import com.equativ.displaysdk.model.SASAdStatus;

public class SASInterstitialManager {

    public interface InterstitialManagerListener {
        void onInterstitialAdLoaded(SASAdInfo adInfo);

        void onInterstitialAdFailedToLoad(SASException e);

        void onInterstitialAdShown();

        void onInterstitialAdFailedToShow(SASException e);

        void onInterstitialAdClicked();

        void onInterstitialAdAudioStart();

        void onInterstitialAdAudioStop();

        void onInterstitialAdClosed();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Activity mActivity;
    private final SASAdPlacement mPlacement;
    private final SASException mResponseError;
    private InterstitialManagerListener mListener;
    private SASAdStatus mStatus = SASAdStatus.NOT_AVAILABLE;

    public SASInterstitialManager(Activity activity, SASAdPlacement placement) {
        mActivity = activity;
        mPlacement = placement;
        mResponseError = null;
    }

    public SASInterstitialManager(Activity activity, SASBiddingAdResponse response) {
        mActivity = activity;
        boolean interstitial = response != null && response.getFormatType() == SASBiddingAdFormatType.INTERSTITIAL;
        mPlacement = interstitial ? response.getAdPlacement() : null;
        mResponseError = interstitial ? null : new SASException("Not an interstitial bidding response: " + response);
    }

    public void setInterstitialManagerListener(InterstitialManagerListener listener) {
        mListener = listener;
    }

    public SASAdStatus getAdStatus() {
        return mStatus;
    }

    /** After this, the manager holds no ad and calls no listener. */
    public void onDestroy() {
        mListener = null;
        mStatus = SASAdStatus.NOT_AVAILABLE;
    }

    /**
     * Unlike the Equativ SDK, which fetches the ad from its server, this stub requests nothing:
     * readiness comes only from the placement's check, set on a later main-looper turn.
     */
    public void loadAd() {
        SASException error = mResponseError != null ? mResponseError
                : mPlacement == null ? new SASException("No placement") : mPlacement.check();
        mHandler.post(() -> {
            mStatus = error == null ? SASAdStatus.READY : SASAdStatus.NOT_AVAILABLE;
            if (mListener == null) {
                return;
            }
            if (error != null) {
                mListener.onInterstitialAdFailedToLoad(error);
            } else {
                mListener.onInterstitialAdLoaded(new SASAdInfo(mPlacement, null));
            }
        });
    }

    /**
     * Shows the ad as a full-screen dialog over the activity: a tap on it is a click, and
     * dismissing it (back key or dismiss()) closes the ad.
     */
    public void show() {
        if (mStatus != SASAdStatus.READY || mActivity.isFinishing()) {
            mHandler.post(() -> {
                if (mListener != null) {
                    mListener.onInterstitialAdFailedToShow(new SASException("No ad ready to show"));
                }
            });
            return;
        }
        mStatus = SASAdStatus.NOT_AVAILABLE;
        View content = new View(mActivity);
        content.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onInterstitialAdClicked();
            }
        });
        // Unlike the Equativ SDK, this stub renders no creative: the ad is a blank view in a plain
        // full-screen Dialog.
        Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (mListener != null) {
                mListener.onInterstitialAdClosed();
            }
        });
        dialog.show();
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onInterstitialAdShown();
            }
        });
    }
}
