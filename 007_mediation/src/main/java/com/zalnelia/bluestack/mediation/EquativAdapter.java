/*
 * Loads banner, interstitial and infeed ads through the SDK's SASBannerView and
 * SASInterstitialManager, and reports each outcome to the AdsAdapter base class. The constructor
 * reads the site, format and page ids from the parameter map and configures the SDK. Each create
 * method then checks those ids with invalidParams, builds a SASAdPlacement from the ids, the
 * preference keyword and the supply chain string, attaches a listener, starts the base timer and
 * loads. The listeners turn SDK events into the base callbacks, and releaseMemory detaches and
 * destroys every held SDK object under a lock.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.views.NativeContainer;
import com.equativ.displaysdk.ad.banner.SASBannerView;
import com.equativ.displaysdk.ad.interstitial.SASInterstitialManager;
import com.equativ.displaysdk.ad.nativead.SASNativeAdView;
import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdInfo;
import com.equativ.displaysdk.model.SASAdPlacement;
import com.equativ.displaysdk.model.SASAdStatus;
import com.equativ.displaysdk.util.SASConfiguration;

import java.util.HashMap;
import java.util.Objects;

public class EquativAdapter extends AdsAdapter {

    private static final String TAG = EquativAdapter.class.getSimpleName();
    /**
     * Placement ids read once at construction; a value of -1 in any of the three makes
     * invalidParams refuse every request.
     */
    private long mSiteId;
    private long mFormatId;
    private long mPageId;
    private SASInterstitialManager mInterstitialManager;
    private SASBannerView mSasBanner;
    /**
     * Kept by createBanner so the banner listener can size the loaded view against this frame.
     */
    private Frame mFrame;
    /**
     * Infeed has its own SASBannerView, separate from mSasBanner, so releasing one never touches
     * the other.
     */
    private SASBannerView mSasInfeed;
    private SASNativeAdView mSasNativeAdView;

    public EquativAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);
        // Keys are parsed before the SDK is configured; invalidParams later checks both the ids
        // and the configuration state.
        initKeys();
        initSDK(context);
    }

    private void initKeys() {
        mSiteId = SDKUtils.stringToInt(mParameters.get("siteId"));
        mFormatId = SDKUtils.stringToLong(mParameters.get("formatId"));
        try {
            // requireNonNull turns a missing key into an exception, so a missing or non-numeric
            // pageId both end as -1.
            mPageId = Long.parseLong(Objects.requireNonNull(mParameters.get("pageId")));
        } catch (Exception e) {
            mPageId = -1L;
        }
    }

    private void initSDK(Context context) {
        try {
            // A configuration failure is swallowed here; isConfigured then stays false, and each
            // create call returns false through invalidParams.
            SASConfiguration.INSTANCE.configure(context);
        } catch (Exception e) {
            // SDK CANNOT BE CONFIGURED
        }
    }

    /**
     * Returns the text after "semantic=" up to the next ";", e.g. keyword "a=1;semantic=news;b=2"
     * gives "news;b=2", which is then cut to "news".
     */
    private String getSemanticTag(Preference preference) {
        int start = preference.getKeyword().indexOf("semantic=");

        String logLevel = preference.getKeyword().substring(start + "semantic=".length());
        if (logLevel != null && logLevel.contains(";"))
            logLevel = logLevel.substring(0, logLevel.indexOf(";"));
        return logLevel;
    }

    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        if (invalidParams())
            return false;

        try {
            // The preference keyword string is passed unchanged to the placement for targeting.
            SASAdPlacement sasAdPlacement = new SASAdPlacement(mSiteId, mPageId, mFormatId, preference.getKeyword());
            sasAdPlacement.setSupplyChainObjectString(getSchain());
            // The frame must be stored before loadAd, because onBannerAdLoaded reads mFrame to
            // compute the view's size.
            mFrame = frame;
            mSasBanner = new SASBannerView(mContext);
            mSasBanner.setBannerListener(getBannerListener());
            // The base class timer is started with the configured timeout just before the load
            // begins.
            scheduleTimer(mTimeOut);
            mSasBanner.loadAd(sasAdPlacement);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private SASBannerView.BannerListener getBannerListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(@NonNull SASAdInfo sasAdInfo) {
                DebugLog.d(TAG, "Banner Did Load From Smart: " + sasAdInfo);
                // Height and width are computed in pixels and set on the view as layout params
                // before the view is handed over; the base class receives the height converted to
                // dp.
                int pixels = EquativUtils.calculatePreferredBannerHeightInPX(mContext, sasAdInfo, mFrame);
                int width = EquativUtils.calculateBannerWidthFromFrameInPx(mFrame, mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, pixels);
                mSasBanner.setLayoutParams(params);
                int dp = (int) SDKUtils.convertPixelsToDp(pixels, mContext);
                bannerDidLoad(mSasBanner, dp);
            }

            @Override
            public void onBannerAdFailedToLoad(@NonNull SASException e) {
                DebugLog.d(TAG, "Banner Did Fail From Smart: " + e.getMessage());
                bannerDidFail(e);
            }

            // Expand, collapse, close request and audio events are ignored; only load, failure and
            // click reach the base class.
            @Override
            public void onBannerAdExpanded() {
            }

            @Override
            public void onBannerAdCollapsed() {
            }

            @Override
            public void onBannerAdClicked() {
                onAdClicked();
            }

            @Override
            public void onBannerAdRequestClose() {
            }

            @Override
            public void onBannerAdAudioStart() {
            }

            @Override
            public void onBannerAdAudioStop() {
            }
        };
    }

    @Override
    public boolean createInterstitial(Preference preference, boolean autoDisplay) {
        if (invalidParams())
            return false;

        try {
            // SASInterstitialManager needs an Activity, so any other context is logged and
            // rejected without starting a load or the timer.
            if (mContext instanceof Activity) {
                SASAdPlacement sasAdPlacement = new SASAdPlacement(mSiteId, mPageId, mFormatId, preference.getKeyword());
                sasAdPlacement.setSupplyChainObjectString(getSchain());

                mInterstitialManager = new SASInterstitialManager((Activity) mContext, sasAdPlacement);
                mInterstitialManager.setInterstitialManagerListener(getInterstitialListener());

                scheduleTimer(mTimeOut);
                mInterstitialManager.loadAd();
            } else {
                DebugLog.d(TAG, "You must pass an Activity context");
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private SASInterstitialManager.InterstitialManagerListener getInterstitialListener() {
        return new SASInterstitialManager.InterstitialManagerListener() {
            @Override
            public void onInterstitialAdLoaded(@NonNull SASAdInfo adInfo) {
                DebugLog.d(TAG, "Interstitial Did Load From Smart: " + adInfo);
                interstitialDidLoad();
            }

            @Override
            public void onInterstitialAdFailedToLoad(@NonNull SASException e) {
                DebugLog.d(TAG, "Interstitial Did Fail From Smart: " + e.getMessage());
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdShown() {
                interstitialDidShown();
            }

            // A failure to show goes through the same interstitialDidFail path as a failure to
            // load.
            @Override
            public void onInterstitialAdFailedToShow(@NonNull SASException e) {
                interstitialDidFail(e);
            }

            @Override
            public void onInterstitialAdClicked() {
                onAdClicked();
            }

            @Override
            public void onInterstitialAdAudioStart() {
            }

            @Override
            public void onInterstitialAdAudioStop() {
            }

            // Closing the interstitial is reported to the base class as interstitialDisappear.
            @Override
            public void onInterstitialAdClosed() {
                interstitialDisappear();
            }
        };
    }

    /**
     * Shows only when a manager exists and the SDK reports READY; otherwise it returns false and
     * starts no new load.
     */
    public boolean displayInterstitial() {
        if (isInterstitialReady()) {
            mInterstitialManager.show();
            return true;
        }
        return false;
    }

    public boolean isInterstitialReady() {
        // Becomes false once releaseMemory has nulled the manager.
        return mInterstitialManager != null && mInterstitialManager.getAdStatus() == SASAdStatus.READY;
    }

    /**
     * Rewarded video and native ads always return false here without calling the SDK.
     */
    public boolean createRewardedVideo(Preference preference) {
        // Not supported by this adapter
        return false;
    }

    public boolean isRewardedVideoReady() {
        // Not supported by this adapter
        return false;
    }

    public boolean showRewardedVideo() {
        // Not supported by this adapter
        return false;
    }

    public boolean createNative(Preference preference, boolean cover) {
        // Not supported by this adapter
        return false;
    }

    private void openClickUrl(String clickUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws an exception.
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private boolean invalidParams() {
        // Fails if the SDK did not configure or if any of the three ids equals -1, logging one
        // error for all cases.
        if (!SASConfiguration.INSTANCE.isConfigured() ||
                mFormatId == -1 ||
                mSiteId == -1 ||
                mPageId == -1) {
            DebugLog.e(TAG, "Verify your Smart Ids");
            return true;
        }
        return false;
    }

    /**
     * Only resets the container; a null container is left alone.
     */
    private void intAdChoiceView(NativeContainer nativeContainer) {
        if (nativeContainer != null) {
            nativeContainer.resetContainer();
        }
    }

    private void displayMedia(ViewGroup viewGroup) {
        // Not supported by this adapter
    }

    private void registerView(View view) {
    }

    private void displayIcon(ImageView imageView) {
        // Not supported by this adapter
    }

    @Override
    protected void setDebugMode(boolean enabled) {
        super.setDebugMode(enabled);
        // The debug flag is applied to the base class first and then forwarded to SDK logging.
        SASConfiguration.INSTANCE.setLoggingEnabled(enabled);
    }

    public boolean createInfeed(InfeedFrame infeedFrame, Preference preference) {
        if (invalidParams()) {
            return false;
        }

        try {
            // Same placement setup as createBanner, but no frame is stored, because infeed sizing
            // does not depend on one.
            SASAdPlacement sasAdPlacement = new SASAdPlacement(mSiteId, mPageId, mFormatId, preference.getKeyword());
            sasAdPlacement.setSupplyChainObjectString(getSchain());

            mSasInfeed = new SASBannerView(mContext);
            mSasInfeed.setBannerListener(getInfeedListener());

            scheduleTimer(mTimeOut);
            mSasInfeed.loadAd(sasAdPlacement);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private SASBannerView.BannerListener getInfeedListener() {
        return new SASBannerView.BannerListener() {
            @Override
            public void onBannerAdLoaded(@NonNull SASAdInfo sasAdInfo) {
                DebugLog.d(TAG, "Infeed Did Load From Smart: " + sasAdInfo);
                // Reports a fixed height of 50 to the base class instead of measuring the ad as
                // the banner path does.
                infeedDidLoad(mSasInfeed, 50);
            }

            @Override
            public void onBannerAdFailedToLoad(@NonNull SASException e) {
                DebugLog.d(TAG, "Infeed Did Fail From Smart: " + e.getMessage());
                infeedDidFail(e);
            }

            @Override
            public void onBannerAdExpanded() {
            }

            @Override
            public void onBannerAdCollapsed() {
            }

            @Override
            public void onBannerAdClicked() {
                onAdClicked();
            }

            @Override
            public void onBannerAdRequestClose() {
            }

            @Override
            public void onBannerAdAudioStart() {
            }

            @Override
            public void onBannerAdAudioStop() {
            }
        };
    }

    @Override
    public void releaseMemory() {
        // Locks on the adapter so teardown runs as one step against other code that synchronizes
        // on it.
        synchronized (this) {
            if (mInterstitialManager != null) {
                // The listener is cleared before onDestroy, so no SDK callback can reach the
                // adapter during or after teardown.
                mInterstitialManager.setInterstitialManagerListener(null);
                mInterstitialManager.onDestroy();
                // Each field is nulled so later calls such as isInterstitialReady see no ad.
                mInterstitialManager = null;
            }
            if (mSasBanner != null) {
                mSasBanner.setBannerListener(null);
                mSasBanner.onDestroy();
                mSasBanner = null;
            }
            if (mSasInfeed != null) {
                mSasInfeed.setBannerListener(null);
                mSasInfeed.onDestroy();
                mSasInfeed = null;
            }
            if (mSasNativeAdView != null) {
                mSasNativeAdView.setNativeAdListener(null);
                mSasNativeAdView.onDestroy();
                mSasNativeAdView = null;
            }
            // The base class is released last, after all SDK objects are gone.
            super.releaseMemory();
        }
    }
}
