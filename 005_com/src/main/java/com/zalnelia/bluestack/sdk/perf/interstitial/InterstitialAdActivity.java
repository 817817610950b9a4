/*
 * Runs a full-screen interstitial by one of two paths chosen in getAdView. If the presenter store
 * holds an AdPresenter under mAdListenerId, an empty FrameLayout is returned and the presenter
 * later fills it through addView. Otherwise a CompanionAdView built from mAdResponse is returned.
 * Presenter events and AdListener callbacks map onto the base class's close button, countdown,
 * click, completion and finish handling. OMHandler is told of obstructions and impressions.
 * onDestroy releases whichever views and presenter were created.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdClickEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdCloseEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdLifeCycleEventListener;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.AdReadyToDisplayEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonCountDownEvent;
import com.zalnelia.bluestack.ads.adpresenter.AdShowCloseButtonEvent;
import com.zalnelia.bluestack.sdk.perf.base.FullscreenAdActivity;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidListener;
import com.zalnelia.bluestack.util.DebugLog;

import org.jetbrains.annotations.NotNull;

public class InterstitialAdActivity extends FullscreenAdActivity
    implements AdListener, AdLifeCycleEventListener, AdPresenter.ContainerView {

  private String TAG = "InterstitialAdActivity";
  private CompanionAdView mInterstitialAdView;
  private ImpressionWebView mImpressionWebView;
  private FrameLayout adContainerView;
  private AdPresenter adPresenter;

  /**
   * Used only by the CompanionAdView path. When the given view becomes visible, the base
   * container's close button is passed to OMHandler as an obstruction for it.
   */
  private ViewabilityListener createObstructionListener() {
    return new ViewabilityListener() {
      @Override
      public void onViewVisible(View obstruction) {
        OMHandler.getInstance().addObstructionsFor(
            obstruction,
            mCloseableContainer.getCloseButton()
        );
      }

      @Override
      public void onViewImpression(View videoView) {
        // mInterstitialAdView is set only on the CompanionAdView path, so this check ties the
        // impression to that path.
        if (mInterstitialAdView != null) {
          OMHandler.getInstance()
              .signalImpressionFor(videoView);
        }
      }
    };
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View getAdView() {
    adPresenter = DependencyProvider.INSTANCE.getAdPresenterStore().get(mAdListenerId);
    if (adPresenter != null) {
      DebugLog.d(TAG, "Displaying ad via AdPresenter");

      adContainerView = new FrameLayout(this);

      // Posting runs present on a later main-loop pass, after getAdView has returned the container
      // that addView fills.
      new Handler(this.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if (adPresenter != null) {
            adPresenter.present(InterstitialAdActivity.this, InterstitialAdActivity.this);
          }
        }
      });

      return adContainerView;
    } else {
      DebugLog.d(TAG, "Displaying ad via InterstitialAdView");
      mInterstitialAdView = new CompanionAdView(
          this,
          mAdResponse,
          this,
          createObstructionListener(),
          new VpaidListener() {
            @Override
            public void onVpaidClosed() {
              // Closing the VPAID creative ends the activity.
              finish();
            }
          }
      );
      return mInterstitialAdView;
    }
  }

  @Override
  protected void onDestroy() {
    if (mInterstitialAdView != null) {
      mInterstitialAdView.destroy();
      mInterstitialAdView = null;
    }

    if (mImpressionWebView != null) {
      mImpressionWebView.destroy();
      mImpressionWebView = null;
    }

    // The presenter is destroyed but the field is kept, while the container is emptied of the
    // presenter's views.
    if (adPresenter != null) {
      adPresenter.destroy();
    }

    if (adContainerView != null) {
      adContainerView.removeAllViews();
    }

    super.onDestroy();
  }

  public void useCustomCloseChanged(boolean showCloseButton) {
    // false hides the base close button and true shows it.
    if (!showCloseButton) {
      hideInterstitialCloseButton();
    } else {
      showInterstitialCloseButton();
    }
  }

  @Override
  public void onError(Ad ad, Exception exception) {
    finish();
  }

  @Override
  public void onAdLoaded(Ad ad) {

  }

  @Override
  public void onAdShown() {
    starVastVideoContainer();
  }

  @Override
  public void onAdShownVpaid() {
    starVpaidContainer();
  }

  /**
   * Stops the base timer before reporting the click, the same steps as for an AdClickEvent.
   */
  @Override public void onAdClicked(Ad ad) {
    closeTimer();
    notfiyAdClicked();
  }

  @Override
  public void notfiyAdCompleted(Ad ad) {
    notfiyAdCompleted();
  }

  @Override
  public void onAdEvent(@NotNull AdEvent event) {
    if (event instanceof AdReadyToDisplayEvent) {
      // On the presenter path, readiness is the point at which the close button is registered as
      // an obstruction and the impression is signalled for the container.
      OMHandler.getInstance().addObstructionsFor(
          adContainerView,
          mCloseableContainer.getCloseButton()
      );

      OMHandler.getInstance().signalImpressionFor(adContainerView);
    } else if (event instanceof AdClickEvent) {
      closeTimer();
      notfiyAdClicked();
    } else if (event instanceof AdErrorEvent) {
      // An error event is logged and then ends the activity, like AdCloseEvent.
      DebugLog.e("InterstitialAdActivity", ((AdErrorEvent) event).getException().getMessage());
      finish();
    } else if (event instanceof AdShowCloseButtonEvent) {
      useCustomCloseChanged(((AdShowCloseButtonEvent) event).getShouldShowCloseButton());
    } else if (event instanceof AdCloseEvent) {
      finish();
    } else if (event instanceof AdShowCloseButtonCountDownEvent) {
      showCloseButtonCountDown(((AdShowCloseButtonCountDownEvent) event).getCountDowntime());
    }
  }

  @Override
  public void addView(@NotNull View view) {
    // -1 is MATCH_PARENT, so each presented view fills the container and is centered.
    adContainerView.addView(view, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
  }

  @NotNull
  @Override
  public Context getContext() {
    return this;
  }
}
