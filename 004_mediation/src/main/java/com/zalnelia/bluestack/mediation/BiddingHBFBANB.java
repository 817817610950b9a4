/*
 * Produces an Audience Network bidder token for header bidding and builds Audience Network ad
 * objects for the placement read from the server parameters. The constructor reads placement_id,
 * property_id and timeoutms and prepares a main-thread timeout. Each create method posts that
 * timeout and then fetches the bidder token in the same call. The first outcome, normally the
 * token, clears mAudienceNetworkActive, cancels the timer and reaches FBANBListener once before
 * the listener is dropped. Other methods build banner, interstitial, rewarded and native ad
 * objects and wrap native ads in NativeObject, registering views only when the NativeObject calls
 * back. In debug mode a StackHB records start and end codes.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.views.NativeContainer;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;

public class BiddingHBFBANB {

    private static final String TAG = BiddingHBFBANB.class.getSimpleName();

    private final Context mContext;

    /**
     * Notified at most once; nulled after the first load or failure report.
     */
    private FBANBListener mFaceBookListener;

    private String mAudienceNetworkId;
    private String mPropertyId;

    private Handler mTimeoutHandler;
    private Runnable mRunnable;
    /**
     * One-shot guard shared by the load, fail and timeout paths; once it is false, later create
     * calls report nothing.
     */
    private boolean mAudienceNetworkActive = true;
    private final boolean mIsModeDebug;
    /**
     * 1100 when timeoutms is absent or fails to parse.
     */
    private long mAudienceNetworkServerTimeout = Constants.TIME_OUT_HB;
    private final long mStartTime;
    private final String mTokenKey;

    /**
     * Set as a side effect of getAdSize; stays 0 until FBBannerView has run.
     */
    private int mPreferredHeightDP;
    private AdView mBannerView;
    private StackHB mStackHB;

    /**
     * Context and token key are set before initKey, because a null server makes initKey report the
     * failure to the listener during construction.
     */
    public BiddingHBFBANB(Server faceBookServer, Context context, FBANBListener faceBookListener, String tokenKey, boolean isModeDebug) {
        mContext = context;
        mFaceBookListener = faceBookListener;
        mTokenKey = tokenKey;
        mStartTime = System.currentTimeMillis();
        mIsModeDebug = isModeDebug;

        initKey(faceBookServer);
    }

    // region FacebookAN Init
    private void initKey(Server facebookServer) {
        if (facebookServer != null) {
            // This placement ID is also used by every ad object built later; it stays null when no
            // server was given.
            mAudienceNetworkId = (String) facebookServer.getParameter().get("placement_id");
            mPropertyId = (String) facebookServer.getParameter().get("property_id");
            initTimeout(facebookServer);
        } else {
            audienceNetworkFail("AdUnit Id NULL");
        }
    }

    private void initTimeout(Server facebookServer) {
        try {
            String timeout = (String) facebookServer.getParameter().get("timeoutms");
            if (timeout != null) {
                // Example: timeoutms "1500" gives a 1500 ms timeout, while "abc" throws and the
                // catch restores the default.
                mAudienceNetworkServerTimeout = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            mAudienceNetworkServerTimeout = Constants.TIME_OUT_HB;
        }

        if (mIsModeDebug) {
            mStackHB = new StackHB("FBInAppBidding");
            mStackHB.onStart(String.valueOf(mAudienceNetworkServerTimeout));
        }

        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {
        // Main-looper handler: the runnable fires on the main thread and reports "timeout" only if
        // nothing has finished yet.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            public void run() {
                if (mAudienceNetworkActive) {
                    audienceNetworkFail("timeout");
                }
            }
        };
    }
    // endregion

    // region FacebookAN LoadTask

    public void createBanner() {
        // Posts the timer, then loads in the same call; because audienceNetworkLoad cancels the
        // timer, the posted runnable is removed before it can run. The other three create methods
        // follow the same two steps.
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createInterstitial() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createRewardedVideo() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    public void createNative() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    private void audienceNetworkLoad() {
        // Ends the attempt as a success; the guard stops a second report after an earlier failure
        // or an earlier create call.
        if (mAudienceNetworkActive) {
            mAudienceNetworkActive = false;
            cancelTimeOut();
            loadStack();
            audienceNetworkLoadListener();
        }
    }

    private void loadStack() {
        if (mIsModeDebug) {
            DebugLog.d(TAG, "AudienceNetwork Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            // End code "1" marks success; failStack uses "3" for a timeout and "2" for any other
            // failure.
            if (mStackHB != null) mStackHB.onEnd("1");
        }
    }

    private void audienceNetworkLoadListener() {
        if (mFaceBookListener != null) {
            // The bidder token is fetched from the context at this moment and passed with the
            // placement and property IDs.
            mFaceBookListener.loadAudienceNetwork(BidderTokenProvider.getBidderToken(mContext), mTokenKey, mStackHB, mAudienceNetworkId, mPropertyId);
        }
        // Cleared after a single notification, so load and fail reports can't both reach the
        // listener.
        mFaceBookListener = null;
    }
    // endregion

    // region FacebookAN Fail
    private void audienceNetworkFail(String error) {
        if (mAudienceNetworkActive) {
            mAudienceNetworkActive = false;
            cancelTimeOut();
            failStack(error);
            audienceNetworkFailListener();
        }
    }

    private void failStack(String error) {
        DebugLog.d(TAG, "AudienceNetwork Fail - End Task In " + (System.currentTimeMillis() - mStartTime));
        if (mIsModeDebug) {
            // Matches the string passed by the timeout runnable; the null-server path passes
            // "AdUnit Id NULL" and so ends with "2".
            if ("timeout".equals(error)) {
                if (mStackHB != null) mStackHB.onEnd("3");
            } else {
                if (mStackHB != null) mStackHB.onEnd("2");
            }
        }
    }

    private void audienceNetworkFailListener() {
        if (mFaceBookListener != null) {
            mFaceBookListener.failAudienceNetwork(mTokenKey, mStackHB);
        }
        mFaceBookListener = null;
    }
    // endregion

    // region TimeOut
    private void scheduleTimeOut() {
        // Does nothing after cancelTimeOut or when no server was given, because the handler is
        // then null.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.postDelayed(mRunnable, mAudienceNetworkServerTimeout);
        }
    }

    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            // Nulling the handler makes any later scheduleTimeOut a no-op, so each instance
            // handles one attempt.
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }
    // endregion


    // region FBANBanner Methods
    public void FBBannerView(Frame frame) {
        // Creates the banner for the stored placement and, through getAdSize, records the height
        // later returned by getBannerFBPreferredHeightDP.
        mBannerView = new AdView(mContext, mAudienceNetworkId, getAdSize(frame));
    }

    private AdSize getAdSize(Frame frame) {
        AdSize size;
        // Heights below 90 pick the 50 banner, 90 to 249 the 90 banner, and 250 or more the 250
        // rectangle; e.g. a height of 120 gives BANNER_HEIGHT_90 and a preferred height of 90.
        if (frame.getHeight() < 90) {
            mPreferredHeightDP = 50;
            size = AdSize.BANNER_HEIGHT_50;
        } else if (frame.getHeight() < 250) {
            mPreferredHeightDP = 90;
            size = AdSize.BANNER_HEIGHT_90;
        } else {
            mPreferredHeightDP = 250;
            size = AdSize.RECTANGLE_HEIGHT_250;
        }
        return size;
    }

    public AdView getBannerFB() {
        return mBannerView;
    }

    public int getBannerFBPreferredHeightDP() {
        return mPreferredHeightDP;
    }

    public InterstitialAd getInterstitialFB() {
        // Each getter returns a new ad object for the stored placement ID rather than a shared
        // one, and the caller owns it.
        return new InterstitialAd(mContext, mAudienceNetworkId);
    }

    public RewardedVideoAd getRewardedVideoAdFB() {
        return new RewardedVideoAd(mContext, mAudienceNetworkId);
    }

    public NativeBannerAd getNativeBannerAdFB() {
        return new NativeBannerAd(mContext, mAudienceNetworkId);
    }

    public NativeAd getNativeAdFB() {
        return new NativeAd(mContext, mAudienceNetworkId);
    }

    public void releaseMemory() {
        if (mBannerView != null) {
            // Destroys the banner but keeps the reference, so getBannerFB still returns the
            // destroyed view afterwards.
            mBannerView.destroy();
        }
    }
    // endregion


    // region FBANBannerNative
    public NativeObject buildNativeBannerObject(final NativeBannerAd nativeBannerAd, final int adChoicePosition) {
        // The listener defers view registration until the NativeObject supplies its container,
        // icon and click view; the ad and the AdChoices position are captured for that later call.
        NativeObject nativeObject = new NativeObject(mContext, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaContainer, ImageView icon, View adClickView) {
                registerViewForInteractionBannerNative(adContainer, icon, adClickView, nativeBannerAd, adChoicePosition);
            }
        }, null);

        // Only non-null text fields are copied, with the advertiser name used as the title; a null
        // ad gives a NativeObject with no text and no badge.
        if (nativeBannerAd != null) {
            if (nativeBannerAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeBannerAd.getAdvertiserName());
            }
            if (nativeBannerAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeBannerAd.getAdSocialContext());
            }
            if (nativeBannerAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeBannerAd.getAdBodyText());
            }
            if (nativeBannerAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeBannerAd.getAdCallToAction());
            }
            // The badge is rendered from NativeObject's badge view into a bitmap.
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(mContext)));
        }

        return nativeObject;
    }

    protected void registerViewForInteractionBannerNative(NativeContainer adContainer, ImageView icon, View adClickView, NativeBannerAd nativeBannerAd, int adChoicePosition) {
        // Click tracking is registered only when both the click view and the icon exist; the
        // AdChoices view is still added when they are missing.
        if (icon != null && adClickView != null) {
            nativeBannerAd.registerViewForInteraction(adClickView, icon);
        }
        if (adContainer != null) {
            adContainer.resetContainer();
            AdOptionsView nativeAdOptionsView = new AdOptionsView(mContext, nativeBannerAd, null);
            adContainer.addAdChoice(nativeAdOptionsView, adChoicePosition);
        }
    }
    // endregion


    // region FBANNative
    public NativeObject buildNativeObject(final NativeAd nativeAd, final int adChoicePosition) {
        // Works like the native-banner builder, except that registration also places a MediaView
        // in the supplied media container.
        NativeObject nativeObject = new NativeObject(mContext, new NativeObjectListener() {
            @Override
            public void registerViewForInteraction(NativeContainer adContainer, ViewGroup mediaContainer, ImageView icon, View adClickView) {
                registerViewForInteractionNative(nativeAd, mediaContainer, icon, adClickView, adContainer, adChoicePosition);
            }
        }, null);

        if (nativeAd != null) {
            if (nativeAd.getAdvertiserName() != null) {
                nativeObject.setTitle(nativeAd.getAdvertiserName());
            }
            if (nativeAd.getAdSocialContext() != null) {
                nativeObject.setSocialContext(nativeAd.getAdSocialContext());
            }
            if (nativeAd.getAdBodyText() != null) {
                nativeObject.setBody(nativeAd.getAdBodyText());
            }
            if (nativeAd.getAdCallToAction() != null) {
                nativeObject.setCallToAction(nativeAd.getAdCallToAction());
            }
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(mContext)));
        }

        return nativeObject;
    }

    private void registerViewForInteractionNative(NativeAd nativeAd, ViewGroup mediaContainer, ImageView icon, View adClickView, NativeContainer adContainer, int adChoicePosition) {
        // All registration, including AdChoices, is skipped unless the ad, the media container and
        // the context are all present.
        if (nativeAd != null && mediaContainer != null && mContext != null) {
            // Old content is removed so the container holds only the new MediaView.
            mediaContainer.removeAllViews();
            MediaView nativeAdMedia = new MediaView(mContext);
            // The media view fills its container and is centered in it
            nativeAdMedia.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            nativeAdMedia.setGravity(Gravity.CENTER);
            mediaContainer.addView(nativeAdMedia);
            mediaContainer.requestLayout();

            if (icon != null && adClickView != null) {
                // The freshly added MediaView is registered together with the click view and icon,
                // and only when both of those views exist.
                nativeAd.registerViewForInteraction(adClickView, nativeAdMedia, icon);
            }

            if (adContainer != null) {
                adContainer.resetContainer();
                AdOptionsView nativeAdOptionsView = new AdOptionsView(mContext, nativeAd, null);
                adContainer.addAdChoice(nativeAdOptionsView, adChoicePosition);
            }
        }
    }
    // endregion
}
