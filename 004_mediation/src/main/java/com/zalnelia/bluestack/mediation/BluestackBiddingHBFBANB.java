/*
 * Supplies the Audience Network bidder token for header bidding and builds Audience Network ad
 * objects for the configured placement. The constructor reads the placement ID, property ID and
 * timeout from the server parameters. Each create call posts the timeout and then loads
 * synchronously, which cancels it, ends the debug stack tracker and hands the token and IDs to the
 * BluestackFBANBListener once. Banner, interstitial, rewarded and native objects are all built
 * from the same placement ID. The native builders copy ad text into an MNGNativeObject whose
 * listener later registers the caller's views and AdChoices with the ad.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.soltebex.MNGNativeObject;
import com.soltebex.listener.MNGNativeObjectListener;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGFrame;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtils;
import com.soltebex.views.MAdvertiseNativeContainer;

public class BluestackBiddingHBFBANB {

    private static final String TAG = BluestackBiddingHBFBANB.class.getSimpleName();
    private final Context mContext;

    private final String mTokenKey;

    /**
     * Cleared by the first load or failure; later calls to either do nothing, so the listener
     * hears at most one outcome.
     */
    private boolean mAudienceNetworkActive = true;
    /**
     * Set only as a side effect of getAdSize, so it stays 0 until FBBannerView has run.
     */
    private int mPreferredHeightDP;
    /**
     * 1100 when the server omits "timeoutms" or sends a malformed value.
     */
    private long mAudienceNetworkServerTimeout = 1100L;

    private String mAudienceNetworkID = null;
    private String mPropertyID = null;

    private BluestackFBANBListener mBluestackFaceBookListener;

    private MNGStackHB mMNGStackHB;
    private Runnable mRunnable;
    private Handler mTimeoutHandler;
    private AdView mBannerView;

    private final boolean mIsModeDebug;
    private final long mStartTime;

    public BluestackBiddingHBFBANB(MNGServer smartServer, Context context,
                                   BluestackFBANBListener bluestackFaceBookListener, String tokenKey,
                                   boolean isModeDebug) {
        this.mContext = context;
        this.mBluestackFaceBookListener = bluestackFaceBookListener;
        this.mTokenKey = tokenKey;
        this.mStartTime = System.currentTimeMillis();
        this.mIsModeDebug = isModeDebug;
        // A null server fails here; because no handler is then created, later create calls neither
        // schedule a timeout nor load.
        initKey(smartServer);
    }

    /**
     * Init Keys
     *
     * @param facebookServer : server param
     */
    private void initKey(MNGServer facebookServer) {
        if (facebookServer != null) {
            // Either parameter may be missing from the map and is then passed on to the listener
            // as null.
            this.mAudienceNetworkID = (String) facebookServer.getParameter().get("placement_id");
            this.mPropertyID = (String) facebookServer.getParameter().get("property_id");
            initTimeout(facebookServer);
        } else {
            audienceNetworkFail("AdUnit Id NULL");
        }
    }

    /**
     * Init the timeout get from the server
     *
     * @param facebookServer : server param
     */
    private void initTimeout(MNGServer facebookServer) {
        try {
            String timeout = (String) facebookServer.getParameter().get("timeoutms");
            if (timeout != null) {
                // For instance "1500" sets 1500 ms, while a non-numeric value throws and restores
                // 1100.
                mAudienceNetworkServerTimeout = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            mAudienceNetworkServerTimeout = 1100;
        }
        if (mIsModeDebug) {
            // Created only in debug mode; otherwise the listener receives null as the stack.
            this.mMNGStackHB = new MNGStackHB("FBInAppBidding");
            this.mMNGStackHB.onStart(String.valueOf(mAudienceNetworkServerTimeout));
        }
        initTimeoutRunnable();
    }

    /**
     * Init the timeout
     */
    private void initTimeoutRunnable() {
        // Bound to the main looper, so a timeout would fire and notify on the main thread.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAudienceNetworkActive) {
                    audienceNetworkFail("timeout");
                }
            }
        };
    }

    /**
     * Create Banner Ad
     */
    public void createBanner() {
        // audienceNetworkLoad finishes synchronously and removes this timeout before returning.
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    /**
     * Create Interstitial Ad
     */
    public void createInterstitial() {
        // Same flow as createBanner, because the bidder token is fetched with the context alone
        // and does not depend on the ad format.
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    /**
     * Create Rewarded Video Ad
     */
    public void createRewardedVideo() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    /**
     * Create Native Ad
     */
    public void createNative() {
        scheduleTimeOut();
        audienceNetworkLoad();
    }

    /**
     * Audience Network Load
     */
    private void audienceNetworkLoad() {
        // No network request is made here: the bidder token is read synchronously and passed
        // straight to the listener.
        if (mAudienceNetworkActive) {
            mAudienceNetworkActive = false;
            cancelTimeOut();
            loadStack();
            audienceNetworkLoadListener();
        }
    }

    /**
     * Audience Network Load End task
     */
    private void loadStack() {
        if (mIsModeDebug) {
            MNGDebugLog.d(TAG, "AudienceNetwork Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            if (mMNGStackHB != null) {
                mMNGStackHB.onEnd("1");
            }
        }
    }

    /**
     * Audience Network load Listener
     */
    private void audienceNetworkLoadListener() {
        if (mBluestackFaceBookListener != null) {
            // The token comes from the SDK's BidderTokenProvider; the listener also gets the
            // placement and property IDs read in initKey.
            mBluestackFaceBookListener.loadAudienceNetwork(BidderTokenProvider.getBidderToken(mContext), mTokenKey, mMNGStackHB, mAudienceNetworkID, mPropertyID);
        }
        mBluestackFaceBookListener = null;
    }

    /**
     * Fail
     */
    private void audienceNetworkFail(String error) {
        if (mAudienceNetworkActive) {
            mAudienceNetworkActive = false;
            cancelTimeOut();
            failStack(error);
            audienceNetworkFailListener();
        }
    }

    /**
     * Audience Network Fail
     *
     * @param error : reason of failure ( timeout, null ad unit )
     */
    private void failStack(String error) {
        MNGDebugLog.d(TAG, "AudienceNetwork Fail - End Task In " + (System.currentTimeMillis() - mStartTime));
        if (mIsModeDebug) {
            // Only the runnable's "timeout" string yields code "3"; the constructor's "AdUnit Id
            // NULL" yields "2".
            if ("timeout".equals(error)) {
                if (mMNGStackHB != null) {
                    mMNGStackHB.onEnd("3");
                }
            } else {
                if (mMNGStackHB != null) {
                    mMNGStackHB.onEnd("2");
                }
            }
        }
    }

    /**
     * Send the failure to the listener
     */
    private void audienceNetworkFailListener() {
        if (mBluestackFaceBookListener != null) {
            mBluestackFaceBookListener.failAudienceNetwork(mTokenKey, mMNGStackHB);
        }
        mBluestackFaceBookListener = null;
    }

    /**
     * Schedule the time out
     */
    private void scheduleTimeOut() {
        if (mTimeoutHandler != null)
            mTimeoutHandler.postDelayed(mRunnable, mAudienceNetworkServerTimeout);
    }

    /**
     * Cancel the time out
     */
    private void cancelTimeOut() {
        // Dropping the handler and runnable makes the timeout single-use, so later schedule calls
        // do nothing.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Create an Audience Network Banner ad
     *
     * @param mngFrame : banner size
     */
    public void FBBannerView(MNGFrame mngFrame) {
        // Choosing the size also sets mPreferredHeightDP, so call this before
        // getBannerFBPreferredHeightDP.
        mBannerView = new AdView(mContext, mAudienceNetworkID, this.getAdSize(mngFrame));
    }

    /**
     * Get adSIze
     *
     * @param mngFrame: size of the banner
     * @return AdSize
     */
    private AdSize getAdSize(MNGFrame mngFrame) {
        AdSize adSize;
        // Frame height decides the size: 60 maps to 50, 120 maps to 90, and any height of 250 or
        // more maps to 250.
        if (mngFrame.getHeight() < 90) { /*50*/
            mPreferredHeightDP = 50;
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (mngFrame.getHeight() < 250) { /*90*/
            mPreferredHeightDP = 90;
            adSize = AdSize.BANNER_HEIGHT_90;
        } else { /*250*/
            mPreferredHeightDP = 250;
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }
        return adSize;
    }

    /**
     * get Banner
     *
     * @return AdView
     */
    @SuppressWarnings("unused")
    public AdView getBannerFB() {
        return mBannerView;
    }

    /**
     * get Banner preferred height
     *
     * @return preferred height in dp
     */
    @SuppressWarnings("unused")
    public int getBannerFBPreferredHeightDP() {
        return mPreferredHeightDP;
    }

    /**
     * get Interstitial
     *
     * @return InterstitialAd
     */
    @SuppressWarnings("unused")
    public InterstitialAd getInterstitialFB() {
        // Each call builds a new ad object for the placement; this class keeps no reference to it.
        return new InterstitialAd(mContext, mAudienceNetworkID);
    }

    /**
     * get RewardedVideo
     *
     * @return RewardedVideoAd
     */
    @SuppressWarnings("unused")
    public RewardedVideoAd getRewardedVideoAdFB() {
        return new RewardedVideoAd(mContext, mAudienceNetworkID);
    }

    /**
     * get Native Banner Ad
     *
     * @return NativeBannerAd
     */
    public NativeBannerAd getNativeBannerAdFB() {
        return new NativeBannerAd(mContext, mAudienceNetworkID);
    }

    /**
     * get Native Ad
     *
     * @return NativeAd
     */
    @SuppressWarnings("unused")
    public NativeAd getNativeAdFB() {
        return new NativeAd(mContext, mAudienceNetworkID);
    }

    /**
     * Destroy the banner
     */
    public void releaseMemory() {
        // Only the banner is held by this class; interstitial, rewarded and native objects
        // returned by the getters are not tracked or destroyed here.
        if (mBannerView != null) {
            mBannerView.destroy();
        }
    }

    /**
     * Build native banner object
     *
     * @param nativeBannerAd    : NativeBannerAd ad object type
     * @param adChoicePosition: AdChoice position
     * @return MNGNativeObject
     */
    public MNGNativeObject buildNativeBannerObject(final NativeBannerAd nativeBannerAd, final int adChoicePosition) {
        // View registration is deferred until the MNGNativeObject calls its listener, which reuses
        // the ad and AdChoices position captured here; the media view argument is ignored for
        // native banners.
        MNGNativeObject mngNativeObject = new MNGNativeObject(mContext, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer mng_nativeadcontainer, ViewGroup mediaView, ImageView mng_iconImageView, View mng_clickView) {
                registerViewForInteractionBannerNative(mng_nativeadcontainer, mng_iconImageView, mng_clickView, nativeBannerAd, adChoicePosition);
            }
        }, null);
        // A null ad still returns an empty native object rather than null.
        if (nativeBannerAd != null) {
            if (nativeBannerAd.getAdvertiserName() != null) {
                mngNativeObject.setTitle(nativeBannerAd.getAdvertiserName());
            }
            if (nativeBannerAd.getAdSocialContext() != null) {
                mngNativeObject.setSocialContext(nativeBannerAd.getAdSocialContext());
            }
            if (nativeBannerAd.getAdBodyText() != null) {
                mngNativeObject.setBody(nativeBannerAd.getAdBodyText());
            }
            if (nativeBannerAd.getAdCallToAction() != null) {
                mngNativeObject.setCallToAction(nativeBannerAd.getAdCallToAction());
            }
            // The badge is a bitmap rendered from the shared badge view.
            mngNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(mContext)));
        }
        return mngNativeObject;
    }

    /**
     * Register Native Banner View For Interaction
     */
    protected void registerViewForInteractionBannerNative(MAdvertiseNativeContainer mng_nativeadcontainer, ImageView mng_iconImageView,
                                                          View mng_clickView, NativeBannerAd nativeBannerAd, int adChoicePosition) {
        if (nativeBannerAd == null) {
            return;
        }
        // Clicks are registered only when both the click view and the icon view exist; AdChoices
        // is still added without them.
        if (mng_iconImageView != null && mng_clickView != null) {
            nativeBannerAd.registerViewForInteraction(mng_clickView, mng_iconImageView);
        }
        if (mng_nativeadcontainer != null) {
            mng_nativeadcontainer.resetContainer();
            AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeBannerAd, null);
            mng_nativeadcontainer.addAdChoice(adOptionsView, adChoicePosition);
        }
    }

    /**
     * build native object
     *
     * @param nativeAd          : NativeAd ad object type
     * @param adChoicePosition: AdChoice position
     * @return MNGNativeObject
     */
    public MNGNativeObject buildNativeObject(final NativeAd nativeAd, final int adChoicePosition) {
        MNGNativeObject mngNativeObject = new MNGNativeObject(mContext, new MNGNativeObjectListener() {
            @Override
            public void registerViewForInteraction(MAdvertiseNativeContainer mng_nativeadcontainer, ViewGroup mediaView, ImageView mng_iconImageView, View mng_clickView) {
                registerViewForInteractionNative(nativeAd, mediaView, mng_iconImageView, mng_clickView, mng_nativeadcontainer, adChoicePosition);
            }

        }, null);
        if (nativeAd != null) {
            if (nativeAd.getAdvertiserName() != null) {
                mngNativeObject.setTitle(nativeAd.getAdvertiserName());
            }
            if (nativeAd.getAdSocialContext() != null) {
                mngNativeObject.setSocialContext(nativeAd.getAdSocialContext());
            }
            if (nativeAd.getAdBodyText() != null) {
                mngNativeObject.setBody(nativeAd.getAdBodyText());
            }
            if (nativeAd.getAdCallToAction() != null) {
                mngNativeObject.setCallToAction(nativeAd.getAdCallToAction());
            }
            mngNativeObject.setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(mContext)));
        }
        return mngNativeObject;
    }

    /**
     * Register Native View For Interaction
     */
    private void registerViewForInteractionNative(NativeAd nativeAd, ViewGroup mediaView, ImageView mng_iconImageView,
                                                  View mng_clickView, MAdvertiseNativeContainer mng_nativeadcontainer,
                                                  int adChoicePosition) {
        // A null ad, media container or context skips everything, AdChoices included; otherwise
        // any old children are replaced by a new centered MediaView that fills the container.
        if (nativeAd != null && mediaView != null && mContext != null) {
            mediaView.removeAllViews();
            MediaView imageMedia = new MediaView(mContext);
            imageMedia.setLayoutParams(new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageMedia.setGravity(Gravity.CENTER);
            mediaView.addView(imageMedia);
            mediaView.requestLayout();
            if (mng_iconImageView != null && mng_clickView != null) {
                // The MediaView created above is passed to the ad as its media view, not the
                // caller's container.
                nativeAd.registerViewForInteraction(mng_clickView, imageMedia, mng_iconImageView);
            }
            if (mng_nativeadcontainer != null) {
                mng_nativeadcontainer.resetContainer();
                AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, null);
                mng_nativeadcontainer.addAdChoice(adOptionsView, adChoicePosition);
            }
        }
    }
}
