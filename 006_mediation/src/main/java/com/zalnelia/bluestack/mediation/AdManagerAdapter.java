/*
 * Loads and shows Ad Manager ads through the Google Mobile Ads SDK for one ad unit id, as banners,
 * in-feed views, interstitials, rewarded videos and native ads, behind the AdsAdapter contract.
 * Each create method first checks the unit id and then builds a request with createRequest. It
 * starts the base-class timer and returns true, and SDK callbacks later report the outcome through
 * base-class methods such as bannerDidLoad or interstitialDidFail. Loaded full-screen ads and
 * their ready flags stay in fields so that the display and readiness methods can use them later,
 * and releaseMemory drops them. Each request can carry keywords, custom targeting, a content URL
 * and, when TCF consent grants nothing, a non-personalized flag.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.mediation.google.AdManagerMediationNativeAd;
import com.zalnelia.bluestack.mediation.google.GoogleAdsFactory;
import com.zalnelia.bluestack.mediation.nativead.MediationAdLoadListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.zalnelia.bluestack.views.NativeContainer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class AdManagerAdapter extends AdsAdapter implements NativeObjectListener {

    private static final String TAG = AdManagerAdapter.class.getSimpleName();
    /**
     * isValidContentUrl drops a content URL whose trimmed length exceeds this limit, so that URL
     * is left off the request rather than sent.
     */
    private static final int CONTENT_URL_MAX_LENGTH = 512;
    private final String mUnitId;
    private final String mContentUrl;
    private AdManagerAdView mBanner;
    private AdManagerAdView mInfeed;
    private AdManagerInterstitialAd mInterstitial;
    private RewardedAd mRewardedVideoAd;
    /**
     * Set only when ParamUtils parses a force size from the parameters; it stays null otherwise.
     * The sizing code ignores a forced frame whose width or height is zero.
     */
    private Frame mForceSizeFrame;
    /**
     * Set true on interstitial load and on show, and false on dismissal or on any load or show
     * failure. isInterstitialReady also requires mInterstitial to be non-null.
     */
    private boolean mIsInterstitialLoaded;
    private boolean mIsRewardedVideoLoaded;
    /**
     * Assigned only when no TCF consent string is stored, from whether the "Google Mobile Ads"
     * vendor is enabled; otherwise it keeps the default false.
     */
    private boolean mIsDFPDisabled;
    private AdManagerMediationNativeAd adManagerMediationNativeAd;

    /**
     * The unit id and content URL are read from mParameters after the super constructor has run. A
     * missing unitId leaves mUnitId null, which isValidId later rejects.
     */
    public AdManagerAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeout) {
        super(parameters, context, handler, timeout);
        String consentString = UtilsCmp.getConsentStringTCF(context);
        if (consentString == null) {
            mIsDFPDisabled = !SDKUtils.vendorEnabled(context, "Google Mobile Ads");
        }
        mContext = context;
        mUnitId = mParameters.get("unitId");
        mContentUrl = mParameters.get("contentUrl");
        // Any force size is resolved once here, so every later create call on this adapter shares
        // the same forced frame.
        fixSize(mParameters);
    }

    private void fixSize(HashMap<String, String> extras) {
        Frame forceSize = ParamUtils.parseForceSize(extras);
        if (forceSize != null) {
            mForceSizeFrame = forceSize;
        }
    }

    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        mBanner = new AdManagerAdView(mContext);
        mBanner.setAdSizes(getSizeBanner(frame));
        mBanner.setAdUnitId(mUnitId);
        mBanner.setAdListener(getBannerAdListener());
        scheduleTimer(mTimeOut);
        mBanner.loadAd(createRequest(preference).build());
        return true;
    }

    /**
     * With a forced frame of, say, 320x100, the size is inline adaptive 320 wide with a maximum
     * height of 100, and mPreferredHeightDP becomes 100. Otherwise the requested frame is first
     * snapped to a standard size by getFrame. Only that size's width feeds the orientation-based
     * adaptive size, and its height becomes the preferred height.
     */
    private AdSize getSizeBanner(Frame frame) {
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            mPreferredHeightDP = mForceSizeFrame.getHeight();
            return AdSize.getInlineAdaptiveBannerAdSize(mForceSizeFrame.getWidth(), mForceSizeFrame.getHeight());
        } else {
            mPreferredHeightDP = getFrame(frame).getHeight();
            return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(mContext, getFrame(frame).getWidth());
        }
    }

    private AdListener getBannerAdListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdManagerAdapter.this.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Banner Did Load From DFP.");
                // The height passed on is the preferred height chosen in getSizeBanner, not a
                // height read from the served ad.
                bannerDidLoad(mBanner, mPreferredHeightDP);
            }

            @Override
            public void onAdFailedToLoad(@NotNull LoadAdError error) {
                DebugLog.d(TAG, "Banner Did Fail From DFP: " + error.getMessage());
                bannerDidFail(new Exception(error.getMessage()));
            }
        };
    }

    /**
     * Checks the standard sizes in the listed order and returns the first that fits inside the
     * frame in both width and height. List order, not area, sets priority, so MEDIUM_RECTANGLE
     * wins whenever it fits. If none fits, the requested frame comes back unchanged.
     */
    private Frame getFrame(Frame frame) {
        Frame[] frames = new Frame[]{com.zalnelia.bluestack.util.AdSize.MEDIUM_RECTANGLE, com.zalnelia.bluestack.util.AdSize.LEADERBOARD, com.zalnelia.bluestack.util.AdSize.FULL_BANNER, com.zalnelia.bluestack.util.AdSize.LARGE_BANNER, com.zalnelia.bluestack.util.AdSize.BANNER};
        Frame mFrame = frame;
        for (Frame _frame : frames) {
            if (_frame.getWidth() <= frame.getWidth() && _frame.getHeight() <= frame.getHeight()) {
                mFrame = _frame;
                break;
            }
        }

        return mFrame;
    }

    @Override
    public boolean createInterstitial(Preference preference, boolean autoDisplay) {
        if (!isValidId()) {
            return false;
        }
        scheduleTimer(mTimeOut);
        AdManagerInterstitialAd.load(mContext, mUnitId, createRequest(preference).build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                DebugLog.d(TAG, "Interstitial Did Load From DFP.");
                mIsInterstitialLoaded = true;
                interstitialDidLoad();
                mInterstitial = interstitialAd;
                // A full-screen callback is attached to each newly loaded ad so that show,
                // dismissal, show-failure and click events reach the adapter.
                mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsInterstitialLoaded = false;
                        interstitialDisappear();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NotNull AdError error) {
                        mIsInterstitialLoaded = false;
                        DebugLog.d(TAG, "Interstitial Did Fail From DFP: " + error.getMessage());
                        interstitialDidFail(new Exception(error.getMessage()));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Showing keeps the ready flag true; only dismissal or a show failure
                        // clears it.
                        mIsInterstitialLoaded = true;
                        interstitialDidShown();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdManagerAdapter.this.onAdClicked();
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mIsInterstitialLoaded = false;
                DebugLog.d(TAG, "Interstitial Did Fail From DFP: " + loadAdError.getMessage());
                interstitialDidFail(new Exception(loadAdError.getMessage()));
            }

        });
        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Returns false without showing when no interstitial has loaded, or when the last one was
        // dismissed or failed to show.
        if (isInterstitialReady()) {
            mInterstitial.show((Activity) mContext);
            return true;
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        if (mInterstitial != null) {
            return mIsInterstitialLoaded;
        }
        return false;
    }

    @Override
    public boolean createInfeed(InfeedFrame frame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        Frame finalFrame = getFinalFrameInfeed(frame);
        // Stored before the load starts so that infeedDidLoad can report it from the listener.
        mPreferredHeightDP = finalFrame.getHeight();

        mInfeed = new AdManagerAdView(mContext);
        mInfeed.setAdListener(getInfeedAdListener());
        mInfeed.setAdUnitId(mUnitId);
        mInfeed.setLayoutParams(getParams(finalFrame));
        if (mForceSizeFrame != null) {
            mInfeed.setAdSizes(AdSize.getInlineAdaptiveBannerAdSize(finalFrame.getWidth(), finalFrame.getHeight()));
        } else {
            mInfeed.setAdSizes(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(mContext, finalFrame.getWidth()));
        }

        scheduleTimer(mTimeOut);
        mInfeed.loadAd(createRequest(preference).build());
        return true;
    }

    /**
     * Converts dp to pixels, and the int cast truncates toward zero; a conversion result of 800.7,
     * for example, becomes 800 pixels.
     */
    private ViewGroup.LayoutParams getParams(Frame finalFrame) {
        int width = (int) SDKUtils.convertDpToPixel(finalFrame.getWidth(), mContext);
        int height = (int) SDKUtils.convertDpToPixel(finalFrame.getHeight(), mContext);
        return new ViewGroup.LayoutParams(width, height);
    }

    /**
     * The forced frame replaces the requested one only when both of its sides are non-zero;
     * otherwise the InfeedFrame passed in is used as is.
     */
    private Frame getFinalFrameInfeed(InfeedFrame frame) {
        Frame finalFrame = frame;
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            finalFrame = mForceSizeFrame;
        }

        return finalFrame;
    }

    private AdListener getInfeedAdListener() {
        return new AdListener() {
            @Override
            public void onAdFailedToLoad(@NotNull LoadAdError error) {
                DebugLog.d(TAG, "Infeed Did Fail From DFP: " + error.getMessage());
                infeedDidFail(new Exception(error.getMessage()));
            }

            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Infeed Did Load From DFP.");
                // Reports the mInfeed view together with the preferred height stored in
                // createInfeed.
                infeedDidLoad(mInfeed, mPreferredHeightDP);
            }

            @Override
            public void onAdClicked() {
                AdManagerAdapter.this.onAdClicked();
            }
        };
    }

    @Override
    public boolean createRewardedVideo(Preference preference) {
        if (!isValidId()) {
            return false;
        }
        RewardedAd.load(mContext, mUnitId, createRequest(preference).build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mIsRewardedVideoLoaded = false;
                DebugLog.d(TAG, "RewardedVideo Did Fail From DFP: " + loadAdError.getMessage());
                rewardedVideoError(new Exception(loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mIsRewardedVideoLoaded = true;
                mRewardedVideoAd = rewardedAd;
                DebugLog.d(TAG, "RewardedVideo Did Load From DFP.");
                rewardedVideoLoaded();
            }
        });

        scheduleTimer(mTimeOut);
        return true;
    }

    @Override
    public boolean isRewardedVideoReady() {
        // Both conditions are needed: dismissal or a show failure clears the flag, while the ad
        // object stays referenced until releaseMemory.
        return mRewardedVideoAd != null && mIsRewardedVideoLoaded;
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            if (mContext instanceof Activity) {
                mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mIsRewardedVideoLoaded = true;
                        rewardedVideoAppeared();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NotNull AdError error) {
                        mIsRewardedVideoLoaded = false;
                        DebugLog.d(TAG, "RewardedVideo Did Fail From DFP: " + error.getMessage());
                        rewardedVideoError(new Exception(error.getMessage()));
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsRewardedVideoLoaded = false;
                        rewardedVideoClosed();
                    }
                });

                // The earned reward's type and amount are copied into a VideoReward for the base
                // class.
                mRewardedVideoAd.show((Activity) mContext, rewardItem -> {
                    VideoReward videoReward = new VideoReward(rewardItem.getType(), rewardItem.getAmount());
                    rewardedVideoEarned(videoReward);
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean createNative(Preference preference, boolean withOutCover) {
        if (!isValidId()) {
            return false;
        }

        if (preference != null) {
            setAdChoicePosition(preference.getAdChoicePosition());
        }

        adManagerMediationNativeAd = GoogleAdsFactory.INSTANCE.adManagerMediationNativeAd(mContext);

        // onSuccess returns a listener that the native ad uses for later errors and clicks. Both
        // are forwarded to the adapter's failure and click handlers.
        adManagerMediationNativeAd.load(MediationAdConfigurationFactory.INSTANCE.nativeAdMediationConfiguration(mParameters, preference, true), new MediationAdLoadListener<NativeObject,MediationNativeAdListener>() {
            @Override
            public void onError(@NonNull Exception exception) {
                DebugLog.d(TAG, "NativeAd Did Fail From DFP: " + exception.getMessage());
                AdManagerAdapter.this.nativeObjectDidFail(exception);
            }

            @Override
            public MediationNativeAdListener onSuccess(NativeObject nativeObject) {
                DebugLog.d(TAG, "NativeAd Did Load From DFP.");
                AdManagerAdapter.this.nativeObjectDidLoad(nativeObject);
                return new MediationNativeAdListener() {
                    @Override
                    public void onNativeAdError(@NonNull Exception exception) {
                        DebugLog.d(TAG, "NativeAd error From DFP: " + exception.getMessage());
                        AdManagerAdapter.this.nativeObjectDidFail(exception);
                    }

                    @Override
                    public void onAdClicked() {
                        AdManagerAdapter.this.onAdClicked();
                    }
                };
            }
        });

        scheduleTimer(mTimeOut);
        return true;
    }

    /**
     * The unit's content URL is set first and is overridden by the preference's URL when that one
     * is valid. Keywords are split on ';' and each piece is added as a keyword; pieces containing
     * '=' also become custom targeting when both sides are non-empty. For example,
     * "a;k=v;x=;k2=v2=w" adds all four pieces as keywords, but adds targeting only for k→v and
     * k2→v2. "x=" splits to a single element and has no value.
     */
    private AdManagerAdRequest.Builder createRequest(Preference preference) {
        AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();

        if (isValidContentUrl(mContentUrl)) {
            adRequestBuilder.setContentUrl(mContentUrl);
        }

        if (preference != null) {
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                String[] keywords = preference.getKeyword().split(";");
                for (int i = 0; i < keywords.length; i++) {
                    adRequestBuilder.addKeyword(keywords[i]);
                    if (keywords[i].contains("=")) {
                        String[] customTargeting = keywords[i].split("=");
                        String key = customTargeting[0];
                        String value = customTargeting.length > 1 ? customTargeting[1] : null;
                        if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                            adRequestBuilder.addCustomTargeting(key, value);
                        }
                    }
                }
            }

            if (isValidContentUrl(preference.getContentUrl())) {
                adRequestBuilder.setContentUrl(preference.getContentUrl());
            }
        }

        // The "npa" extra is attached to the AdMob adapter class's network extras bundle only when
        // isAddNetworkExtras decides consent grants nothing.
        if (isAddNetworkExtras()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
        }

        return adRequestBuilder;
    }

    // Non-personalized ads are requested when the TCF string grants no vendor and no purpose consent.
    private boolean isAddNetworkExtras() {
        // A missing context, a missing consent string, a string that fails to decode, or any
        // exception thrown while checking all give false, so the request is built without the npa
        // extra.
        try {
            if (mContext == null) {
                return false;
            }

            String tcFV2 = UtilsCmp.getConsentStringTCF(mContext);
            if (tcFV2 == null) {
                return false;
            }
            TCString tcString = TCFManager.sharedInstance.decodedTCF(tcFV2);
            // Consent to any single vendor or any single purpose is enough to return false. Only a
            // decoded string with both sets empty returns true.
            if (tcString == null || !tcString.getVendorConsent().isEmpty() || !tcString.getPurposesConsent().isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isValidContentUrl(String contentUrl) {
        // Only the trimmed form is checked: a non-null value passes when, after trimming, it is
        // non-empty and at most 512 characters long.
        return contentUrl != null && !contentUrl.trim().isEmpty() && contentUrl.trim().length() <= CONTENT_URL_MAX_LENGTH;
    }

    /**
     * Relies on createNative, or the test setter, having set the native ad first. A null container
     * is reported as a native failure instead of being passed on.
     */
    public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaContainer, ImageView icon, View adClickView) {
        if (adContainer == null) {
            nativeObjectDidFail(new IllegalArgumentException("NativeContainer cannot be null"));
            return;
        }
        adManagerMediationNativeAd.registerViewForInteraction(adContainer, mediaContainer, icon, adClickView);
    }


    /**
     * A null or empty unit id logs an error and makes every create method return false before any
     * timer or request starts.
     */
    private boolean isValidId() {
        if (mUnitId == null || mUnitId.equals("")) {
            DebugLog.e(TAG, "Verify your ids");
            return false;
        }
        return true;
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }

        if (mInfeed != null) {
            mInfeed.destroy();
            mInfeed = null;
        }
        if (mInterstitial != null) {
            mInterstitial = null;
        }

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd = null;
        }

        if (adManagerMediationNativeAd != null) {
            adManagerMediationNativeAd.destroy();
            adManagerMediationNativeAd = null;
        }
        super.releaseMemory();
    }

    @VisibleForTesting
    public void setAdManagerMediationNativeAd(@NotNull AdManagerMediationNativeAd adManagerMediationNativeAd) {
        this.adManagerMediationNativeAd = adManagerMediationNativeAd;
    }


}
