/*
 * Wraps Google Mobile Ads banners, interstitials and rewarded videos behind the AdsAdapter
 * callbacks. Each create method rejects an empty unit id, starts the base-class timeout timer,
 * builds a request with createRequest and starts an asynchronous load whose outcome is relayed to
 * base-class methods such as bannerDidLoad, interstitialDidFail or rewardedVideoLoaded. Loaded
 * interstitial and rewarded ads are kept in fields next to loaded flags, and the display methods
 * need both plus an Activity context. releaseMemory destroys the banner and drops the full-screen
 * ads.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class AdMobAdapter extends AdsAdapter {
    private static final String TAG = AdMobAdapter.class.getSimpleName();

    /**
     * Content URLs are only sent when their trimmed length is between 1 and 512 characters; a
     * 600-character URL is silently left off the request.
     */
    private static final int CONTENT_URL_MAX_LENGTH = 512;

    private final String mUnitId;
    private final String mContentUrl;

    /**
     * Parsed from the parameters at construction; it only takes effect in getSizeBanner when both
     * its width and height are nonzero.
     */
    private Frame mForceSizeFrame;

    private AdView mBanner;
    private InterstitialAd mInterstitial;
    private RewardedAd mRewardedVideoAd;

    /**
     * Set to true on load and on show, and cleared on load failure, show failure or dismissal. The
     * ready checks need the flag and a non-null ad, so a dismissed ad cannot be shown again
     * without a new load.
     */
    private boolean mIsInterstitialLoaded;
    private boolean mIsRewardedVideoLoaded;


    public AdMobAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeOut) {
        super(parameters, context, handler, timeOut);

        this.mContext = context;
        this.mUnitId = mParameters.get("unitId");
        this.mContentUrl = mParameters.get("contentUrl");

        fixSize(mParameters);
    }

    /**
     * The field is only assigned when parsing yields a frame, so without a force-size parameter it
     * stays null and the requested size is used.
     */
    private void fixSize(HashMap<String, String> parameters) {
        Frame forceSize = ParamUtils.parseForceSize(parameters);
        if (forceSize != null) {
            mForceSizeFrame = forceSize;
        }
    }

    /**
     * Returning true only means a load was started; success or failure arrives later through the
     * listener from getBannerAdListener. A fresh AdView is built on each call, and the timer is
     * scheduled before loadAd so the timeout covers the whole load.
     */
    public boolean createBanner(Frame sizeBanner, Preference preference) {
        if (!isValidId()) return false;

        // Set new instance every times
        mBanner = new AdView(mContext);
        mBanner.setAdSize(getSizeBanner(sizeBanner));
        mBanner.setAdUnitId(mUnitId);
        mBanner.setAdListener(getBannerAdListener());

        // Start timer
        scheduleTimer(mTimeOut);

        // Create request Ad
        mBanner.loadAd(createRequest(preference).build());

        return true;
    }

    /**
     * Also sets mPreferredHeightDP, which onAdLoaded later hands to bannerDidLoad. Example: a
     * forced frame of 320 by 100 yields an inline adaptive size with width 320 and maximum height
     * 100, and a preferred height of 100; otherwise the height comes from the frame chosen by
     * getFrame.
     */
    private AdSize getSizeBanner(Frame sizeBanner) {
        if (mForceSizeFrame != null && mForceSizeFrame.getWidth() != 0 && mForceSizeFrame.getHeight() != 0) {
            mPreferredHeightDP = mForceSizeFrame.getHeight();
            return AdSize.getInlineAdaptiveBannerAdSize(mForceSizeFrame.getWidth(), mForceSizeFrame.getHeight());
        } else {
            mPreferredHeightDP = getFrame(sizeBanner).getHeight();
            return getBannerAdSize(sizeBanner);
        }
    }

    /**
     * Sizes equal to one of the five project constants map to the matching Google constant. Any
     * other size becomes an anchored adaptive banner for the current orientation, whose width is
     * that of the fitted frame from getFrame rather than the raw request.
     */
    private AdSize getBannerAdSize(Frame sizeBanner) {
        if (com.zalnelia.bluestack.util.AdSize.BANNER.equals(sizeBanner)) {
            return com.google.android.gms.ads.AdSize.BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.FULL_BANNER.equals(sizeBanner)) {
            return com.google.android.gms.ads.AdSize.FULL_BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.LARGE_BANNER.equals(sizeBanner)) {
            return com.google.android.gms.ads.AdSize.LARGE_BANNER;
        } else if (com.zalnelia.bluestack.util.AdSize.LEADERBOARD.equals(sizeBanner)) {
            return com.google.android.gms.ads.AdSize.LEADERBOARD;
        } else if (com.zalnelia.bluestack.util.AdSize.MEDIUM_RECTANGLE.equals(sizeBanner)) {
            return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        } else {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, getFrame(sizeBanner).getWidth());
        }
    }

    /**
     * Returns the first standard size that fits within the given size, or the given size if none fits.
     */
    private Frame getFrame(Frame sizeBanner) {
        // The order of this array decides the result, because the loop stops at the first size
        // that fits within both the requested width and height.
        Frame[] frames = new Frame[]{com.zalnelia.bluestack.util.AdSize.MEDIUM_RECTANGLE,
                com.zalnelia.bluestack.util.AdSize.LEADERBOARD, com.zalnelia.bluestack.util.AdSize.FULL_BANNER,
                com.zalnelia.bluestack.util.AdSize.LARGE_BANNER, com.zalnelia.bluestack.util.AdSize.BANNER};

        Frame bannerSize = sizeBanner;
        for (Frame item : frames) {
            if (item.getWidth() <= sizeBanner.getWidth() && item.getHeight() <= sizeBanner.getHeight()) {
                bannerSize = item;
                break;
            }
        }
        // When no standard size fits, the requested frame itself is returned, so its own
        // dimensions are used.
        return bannerSize;
    }

    private AdListener getBannerAdListener() {
        return new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // Forwards the click to the adapter's own onAdClicked so the base class is
                // notified.
                AdMobAdapter.this.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                DebugLog.d(TAG, "Banner Did Fail From AdMob: " + error.getMessage());
                // Banner failures wrap the full error description from toString, while the
                // full-screen formats wrap only the message.
                bannerDidFail(new Exception(error.toString()));
            }

            @Override
            public void onAdLoaded() {
                DebugLog.d(TAG, "Banner Did Load From AdMob.");
                // The view passed is the current mBanner field together with the height computed
                // in getSizeBanner.
                bannerDidLoad(mBanner, mPreferredHeightDP);
            }
        };
    }

    /**
     * Null or empty ids are rejected, but a whitespace-only id passes.
     */
    private boolean isValidId() {
        if (mUnitId != null && !mUnitId.equals("")) {
            return true;
        }

        DebugLog.e(TAG, "Verify your ids");
        return false;
    }

    /**
     * True only when a TCF consent string exists, decodes, and has neither vendor nor purpose
     * consents. A missing context or string, a decoding failure or any exception gives false.
     */
    private boolean isAddNetworkExtras() {
        try {
            if (mContext == null) return false;
            String stTcf = UtilsCmp.getConsentStringTCF(mContext);
            if (stTcf == null) return false;
            TCString tcString = TCFManager.sharedInstance.decodedTCF(stTcf);
            if (tcString == null || !tcString.getVendorConsent().isEmpty()) return false;
            return tcString.getPurposesConsent().isEmpty();
        } catch (Exception ignore) { }

        return false;
    }

    private boolean isValidContentUrl(String contentUrl) {
        return contentUrl != null
                && !contentUrl.trim().isEmpty()
                && contentUrl.trim().length() <= CONTENT_URL_MAX_LENGTH;
    }

    private AdRequest.Builder createRequest(Preference preference) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Set content url
        if (isValidContentUrl(mContentUrl))
            adRequestBuilder.setContentUrl(mContentUrl);

        // A valid content URL from the preference is set after the parameter one, so it replaces
        // it.
        if (preference != null) {
            // Add keyword
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                // Keywords are separated by semicolons: "sport;news" adds "sport" and "news".
                // Trailing empty pieces are dropped by split, but "a;;b" still adds an empty
                // keyword between them.
                for (String keyword : preference.getKeyword().split(";")) {
                    adRequestBuilder.addKeyword(keyword);
                }
            }

            // Set content url
            if (isValidContentUrl(preference.getContentUrl()))
                adRequestBuilder.setContentUrl(preference.getContentUrl());
        }

        if (isAddNetworkExtras()) {
            Bundle extras = new Bundle();
            // The "npa" value of "1" asks AdMob for non-personalized ads; it is added only when
            // isAddNetworkExtras finds no consents at all.
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
        }

        return adRequestBuilder;
    }

    public boolean createInterstitial(Preference preference, boolean autoDisplay) {
        if (!isValidId()) return false;

        // Start timer
        scheduleTimer(mTimeOut);

        // Create request Ad
        InterstitialAd.load(mContext, mUnitId, createRequest(preference).build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                mIsInterstitialLoaded = false;
                DebugLog.d(TAG, "Interstitial Did Fail From AdMob: " + error.getMessage());
                interstitialDidFail(new Exception(error.getMessage()));
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The flag and the ad are stored before interstitialDidLoad is called, so
                // isInterstitialReady already reports true inside that callback.
                mIsInterstitialLoaded = true;
                mInterstitial = interstitialAd;
                DebugLog.d(TAG, "Interstitial Did Load From AdMob.");
                interstitialDidLoad();

                // The full-screen callback is attached once per loaded ad and drives the flag
                // through the show and dismiss cycle.
                mInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mIsInterstitialLoaded = false;
                        interstitialDisappear();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                        mIsInterstitialLoaded = false;
                        DebugLog.d(TAG, "Interstitial Did Fail From AdMob: " + error.getMessage());
                        interstitialDidFail(new Exception(error.getMessage()));
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The flag stays true while the ad is on screen and is cleared only when
                        // it is dismissed or fails to show.
                        mIsInterstitialLoaded = true;
                        interstitialDidShown();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdMobAdapter.this.onAdClicked();
                    }
                });
            }
        });

        return true;
    }

    /**
     * Returns false without showing when no ad is loaded or the context is not an Activity, for
     * example an application context.
     */
    public boolean displayInterstitial() {
        if (isInterstitialReady() && mContext instanceof Activity) {
            mInterstitial.show((Activity) mContext);
            return true;
        }

        return false;
    }

    public boolean isInterstitialReady() {
        return mInterstitial != null && mIsInterstitialLoaded;
    }

    public boolean createRewardedVideo(Preference preference) {
        if (!isValidId()) return false;

        // Start timer
        scheduleTimer(mTimeOut);

        // Create request Ad
        RewardedAd.load(mContext, mUnitId, createRequest(preference).build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                mIsRewardedVideoLoaded = false;
                DebugLog.d(TAG, "RewardedVideo Did Fail From AdMob: " + error.getMessage());
                rewardedVideoError(new Exception(error.getMessage()));
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                // Unlike interstitials, no full-screen callback is attached here;
                // showRewardedVideo attaches one just before each show.
                mIsRewardedVideoLoaded = true;
                mRewardedVideoAd = rewardedAd;
                DebugLog.d(TAG, "RewardedVideo Did Load From AdMob.");
                rewardedVideoLoaded();
            }
        });

        return true;
    }

    public boolean isRewardedVideoReady() {
        return mRewardedVideoAd != null && mIsRewardedVideoLoaded;
    }

    public boolean showRewardedVideo() {
        if (isRewardedVideoReady() && mContext instanceof Activity) {
            // Set before show so the appear, failure and close events of this display all reach
            // the base class.
            mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    mIsRewardedVideoLoaded = true;
                    rewardedVideoAppeared();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NotNull AdError error) {
                    mIsRewardedVideoLoaded = false;
                    DebugLog.d(TAG, "RewardedVideo Did Fail From AdMob: " + error.getMessage());
                    rewardedVideoError(new Exception(error.getMessage()));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    mIsRewardedVideoLoaded = false;
                    rewardedVideoClosed();
                }
            });

            // The earned reward's type and amount are copied into a VideoReward and passed to
            // rewardedVideoEarned.
            mRewardedVideoAd.show((Activity) mContext, rewardItem -> {
                rewardedVideoEarned(new VideoReward(rewardItem.getType(), rewardItem.getAmount()));
            });

            return true;
        }

        return false;
    }

    @Override
    public void releaseMemory() {
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }

        if (mInterstitial != null) {
            mInterstitial = null;
        }

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd = null;
        }

        super.releaseMemory();
    }
}
