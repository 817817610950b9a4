/*
 * Full-screen activity that shows an interstitial ad by one of two paths, chosen in getAdView. If
 * an AdPresenter is registered under the listener id, its views go into a FrameLayout through
 * addView, and its AdEvents drive clicks, the close countdown and finishing. Otherwise an
 * InterstitialAdView built from the ad response reports back through the MNGAdListener, MRAID and
 * VPAID callbacks. On both paths the close button is passed to ViewabilityTracker as an
 * obstruction before tracking starts. Errors and close events finish the activity, and onDestroy
 * releases whatever the chosen path created.
 */
package com.soltebex.sdk.perf.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.ads.adpresenter.AdClickedEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdClosedEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdDisplayedEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdHost;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.CloseCountdownEvent;
import com.soltebex.sdk.perf.base.BaseAdActivity;
import com.soltebex.sdk.perf.listener.MNGAd;
import com.soltebex.sdk.perf.listener.MNGAdListener;
import com.soltebex.sdk.perf.mraid.MraidController;
import com.soltebex.sdk.perf.util.ImpressionWebView;
import com.soltebex.sdk.perf.viewability.ObstructionListener;
import com.soltebex.sdk.perf.viewability.ViewabilityTracker;
import com.soltebex.sdk.perf.vpaid.VpaidListener;
import com.soltebex.util.MNGDebugLog;

import org.jetbrains.annotations.NotNull;

/**
 * Displays the Interstitial Ad.
 */
public class MNGInterstitialAdActivity extends BaseAdActivity implements MNGAdListener, MraidController.MraidListener, AdHost, AdPresenter.Listener {

    private String TAG = MNGInterstitialAdActivity.class.getSimpleName();

    private ImpressionWebView mImpressionWebView;
    /**
     * Set only on the InterstitialAdView path. The obstruction listener checks it to know that
     * path is still live.
     */
    private InterstitialAdView mInterstitialAdView;
    /**
     * Both fields are set only on the presenter path. adContainerView is the parent that addView
     * fills.
     */
    private AdPresenter adPresenter;
    private FrameLayout adContainerView;

    /**
     * Used only by the InterstitialAdView path. registerObstructions passes the close button as an
     * obstruction for the given ad view. startTracking does nothing once onDestroy has cleared
     * mInterstitialAdView.
     */
    private ObstructionListener createObstructionListener() {
        return new ObstructionListener() {

            @Override
            public void registerObstructions(View adView) {
                ViewabilityTracker.getInstance().registerAdView(adView, new View[]{mCloseableContainer.getCloseButton()});
            }

            @Override
            public void startTracking(View adView) {
                if (mInterstitialAdView != null) {
                    ViewabilityTracker.getInstance().startTracking(adView);
                }
            }
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View getAdView() {
        // A registered presenter for this listener id selects the presenter path; null falls back
        // to InterstitialAdView.
        adPresenter = AdPresenterRegistry.get(mAdListenerId);

        if (adPresenter != null) {
            MNGDebugLog.d(TAG, "Displaying ad via AdPresenter");

            adContainerView = new FrameLayout(this);
            Handler mainHandler = new Handler(getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (adPresenter != null) {
                        adPresenter.present(MNGInterstitialAdActivity.this, MNGInterstitialAdActivity.this);
                    }
                }
            };

            // Posting to the main looper defers present() until the current main-thread task ends.
            // This way the empty container is returned first, and the presenter then fills it
            // through addView.
            mainHandler.post(myRunnable);

            return adContainerView;
        } else {

            MNGDebugLog.d(TAG, "Displaying ad via MNGInterstitialAdView");

            // This activity serves as both the ad listener and the MRAID listener, so shown, click
            // and error callbacks land in the methods below.
            mInterstitialAdView = new InterstitialAdView(this,
                    mAdResponse,
                    this, // ads listener
                    this, // mraid listener
                    createObstructionListener(),
                    new VpaidListener() {
                        @Override
                        public void onClose() {
                            // A VPAID close finishes the activity directly.
                            finish();
                        }
                    });
            return mInterstitialAdView;
        }
    }

    /**
     * True hides the activity's close button; false shows it again.
     */
    public void useCustomCloseChanged(final boolean useCustomClose) {
        if (useCustomClose) {
            hideInterstitialCloseButton();
        } else {
            showInterstitialCloseButton();
        }
    }

    @Override
    public void onError(MNGAd ad, Exception e) {
        finish();
    }

    @Override
    public void onAdLoaded(final MNGAd ad) {

    }

    /**
     * The base class starts its VAST video container; VPAID ads call the separate container
     * starter below.
     */
    @Override
    public void onAdShown() {
        super.starVastVideoContainer();
    }

    @Override
    public void onAdShownVpaid() {
        super.starVpaidContainer();
    }

    @Override
    public void onAdClicked(MNGAd ad) {
        // The close timer is stopped before the click is reported, matching the presenter path's
        // click handling.
        super.closeTimer();
        super.notfiyAdClicked();
    }

    @Override
    public void notfiyAdCompleted(MNGAd ad) {
        super.notfiyAdCompleted();
    }

    @Override
    protected void onDestroy() {
        // Each object is released and nulled before super.onDestroy. On the view path, clearing
        // mInterstitialAdView also turns later obstruction-listener startTracking calls into
        // no-ops.
        if(mInterstitialAdView != null) {
            mInterstitialAdView.release();
            mInterstitialAdView = null;
        }

        if(mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        // adPresenter is destroyed but not nulled, so the posted present() runnable would still
        // see it if it ran afterwards.
        if (adPresenter != null) {
            adPresenter.destroy();
        }
        if (adContainerView != null) {
            adContainerView.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public void onAdEvent(@NotNull AdEvent adEvent) {
        // On display, the container gets the same obstruction registration and tracking that the
        // obstruction listener gives the view path. Events of any other type fall through and are
        // ignored.
        if (adEvent instanceof AdDisplayedEvent) {
            ViewabilityTracker.getInstance()
                    .registerAdView(adContainerView, new View[]{mCloseableContainer.getCloseButton()});
            ViewabilityTracker.getInstance().startTracking(adContainerView);
        } else if (adEvent instanceof AdClickedEvent) {
            super.closeTimer();
            super.notfiyAdClicked();
        } else if (adEvent instanceof AdErrorEvent) {
            MNGDebugLog.e(TAG, ((AdErrorEvent) adEvent).getError().getMessage());
            finish();
        } else if (adEvent instanceof AdClosedEvent) {
            finish();
        } else if (adEvent instanceof CloseCountdownEvent) {
            // The countdown value from the event is handed to the base class to show the close
            // button countdown.
            showCloseButtonCountDown(((CloseCountdownEvent) adEvent).getCountdown());
        }
    }

    @Override
    @NotNull
    public Activity getActivity() {
        // AdHost requires an Activity; this one is returned.
        return this;
    }

    /**
     * Each presenter view fills the container and is centred. adContainerView exists only on the
     * presenter path.
     */
    @Override
    public void addView(@NotNull View view) {
        ((ViewGroup) adContainerView).addView(
                view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }
}
