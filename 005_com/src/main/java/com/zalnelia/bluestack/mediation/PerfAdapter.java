/*
 * Connects a mediation layer's generic ad requests to the Perf SDK, covering banner, infeed,
 * interstitial, native, rewarded video and thumbnail formats. Each create method checks the ad id
 * read from parameter "s", builds the matching Perf ad object, registers a listener, applies
 * targeting from the Preference, starts the inherited timeout timer and only then starts the load.
 * SDK callbacks come back here and are turned into the inherited did-load, did-fail and click
 * notifications. When a PerfListener was supplied for header bidding and the response carries a
 * bidding response, that response goes to the listener instead. Native ads are wrapped in a
 * NativeObject, and a set of cross-platform methods drives impressions and clicks directly.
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
import androidx.preference.PreferenceManager;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.NativeObject;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.listener.NativeAdViewProvider;
import com.zalnelia.bluestack.listener.NativeObjectListener;
import com.zalnelia.bluestack.listener.PerfListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener;
import com.zalnelia.bluestack.nativead.NativeAdTracker;
import com.zalnelia.bluestack.sdk.listener.NativeAdListener;
import com.zalnelia.bluestack.sdk.perf.PerfMediationAppOpenAd;
import com.zalnelia.bluestack.sdk.perf.banner.AdView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView;
import com.zalnelia.bluestack.sdk.perf.infeed.PerfInfeedView;
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAd;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.listener.InfeedListener;
import com.zalnelia.bluestack.sdk.perf.listener.InterstitialAdListener;
import com.zalnelia.bluestack.sdk.perf.nativead.AdChoiceView;
import com.zalnelia.bluestack.sdk.perf.nativead.NativeAd;
import com.zalnelia.bluestack.sdk.perf.nativead.NativeMedia;
import com.zalnelia.bluestack.sdk.perf.nativead.PerfNativeAd;
import com.zalnelia.bluestack.sdk.perf.rewardedvideo.RewardedVideoAd;
import com.zalnelia.bluestack.sdk.perf.thumbnail.ThumbnailAdView;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.zalnelia.bluestack.views.NativeContainer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One instance is registered as the listener for several SDK interfaces at once. Callbacks that
 * share a signature, such as onAdLoaded(Ad) for banner and interstitial, are told apart by the
 * inherited mAdsType.
 */
public class PerfAdapter extends AdsAdapter implements AdListener, InterstitialAdListener, NativeAdListener, NativeObjectListener, NativeAdViewProvider, InfeedListener, NativeAdTracker {

    private static final String TAG = "PerfAdapter";

    private AdView mBanner;
    /**
     * Declared nullable because displayInterstitial and isInterstitialReady can run before
     * createInterstitial has assigned it.
     */
    @Nullable
    private InterstitialAd mInterstitial;
    private PerfNativeAd mNativeAd;
    private PerfMediationAppOpenAd perfMediationAppOpenAd;
    /**
     * Built only on a non-bidding native load. displayIcon reads it, so the icon stays untouched
     * until a load has produced it.
     */
    private NativeObject mNativeObject;
    /**
     * Placement id passed to every Perf ad constructor. It is checked by isValidId before any ad
     * object is created.
     */
    private String mAdId;
    private RewardedVideoAd mRewardedVideoAd;
    private ThumbnailAdView mThumbnailAd;
    /**
     * Set only by the thumbnail listener's onAdLoaded. It serves as the readiness answer and is
     * also passed into showInActivity.
     */
    private boolean mBluestackThumbnailAdLoad;
    private PerfInfeedView mInfeedView;
    /**
     * Non-null only when the header-bidding constructor was used. Its presence switches every load
     * callback into the bidding routing.
     */
    private PerfListener mPerfListener;

    public PerfAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeoutMS) {
        super(parameters, context, handler, timeoutMS);

        // A missing "s" key leaves the id null. isValidId then makes every create method return
        // false.
        mAdId = mParameters.get("s");
    }

    //Header Bidding
    public PerfAdapter(HashMap<String, String> parameters, Context context, Handler handler, int timeoutMS, PerfListener perfListener) {
        super(parameters, context, handler, timeoutMS);

        // This adapter reports ads through the listener instead of the normal did-load path
        // whenever the SDK response contains a bidding response.
        mPerfListener = perfListener;
        mAdId = mParameters.get("s");
    }

    /**
     * Applies gender, age, location and keywords to the banner with no consent check. Age -1 means
     * unset, and ages are sent as strings, so 30 becomes "30". switchGender is called twice and
     * yields null for any gender other than male or female, which skips the setter.
     */
    private void setPreferenceBanner(Preference preference) {
        if (preference != null) {
            if (switchGender(preference) != null) {
                ((BaseAdView) mBanner).setGender(switchGender(preference));
            }
            if (preference.getAge() != -1) {
                ((BaseAdView) mBanner).setAge(preference.getAge() + "");
            }

            if (preference.getLocation() != null) {
                ((BaseAdView) mBanner).setLocation(preference.getLocation());
            }

            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                ((BaseAdView) mBanner).setKeyWords(preference.getKeyword());
            }
        }
    }

    /**
     * Picks the SDK size from the frame height and keeps the frame width. For example, height 50
     * gives the 50-high banner, 120 gives the 90-high banner, and 300 gives a custom rectangle of
     * the exact frame size.
     */
    private AdSize selectBannerSize(Frame frame) {

        AdSize bannerSize;
        if (frame.getHeight() < 90) {
            bannerSize = AdSize.getAdsHeight50Banner(frame.getWidth());
        } else if (frame.getHeight() < 250) {
            bannerSize = AdSize.getAdsHeight90Banner(frame.getWidth());
        } else {
            bannerSize = AdSize.getAdsSizeCustomRectangle(frame.getWidth(), frame.getHeight());
        }

        return bannerSize;
    }

    /**
     * Requires mBanner to hold a response. Bidding responses go to the PerfListener and skip
     * bannerDidLoad, so the mediation layer is not told the banner loaded.
     */
    private void banneLoadDidType() {
        if (mPerfListener != null) {
            if (mBanner.getAdResponse().getBiddingResponse() != null) {
                mPerfListener.bannerAdResponse(mBanner.getAdResponse());
            } else {
                bannerLoadDid();
            }
        } else {
            bannerLoadDid();
        }
    }

    /**
     * Prefers the height the loaded banner reports. Otherwise it falls back to the height stored
     * in createBanner from the chosen AdSize, for example 90 for a frame 120 high.
     */
    private void bannerLoadDid() {
        DebugLog.d(TAG, "Banner Did Load From Perf.");
        if (mBanner.getPreferredHeight() > 0) {
            bannerDidLoad(mBanner, mBanner.getPreferredHeight());
        } else {
            bannerDidLoad(mBanner, mPreferredHeightDP);
        }
    }

    private void setPreferenceInfeed(Preference preference) {
        if (preference != null) {
            // Age and gender are applied only when this consent helper returns false. Location and
            // keywords below are applied in either case.
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (preference.getAge() != -1) {
                    ((BaseAdView) mInfeedView).setAge(preference.getAge() + "");
                }
                if (switchGender(preference) != null) {
                    ((BaseAdView) mInfeedView).setGender(switchGender(preference));
                }
            }
            if (preference.getLocation() != null) {
                ((BaseAdView) mInfeedView).setLocation(preference.getLocation());
            }
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                ((BaseAdView) mInfeedView).setKeyWords(preference.getKeyword());
            }
        }
    }

    /**
     * Takes the ad as a parameter so targeting is applied to the exact instance about to load,
     * before loadAd runs.
     */
    private void setPreferenceInterstitial(Preference preference, @NonNull InterstitialAd interstitialAd) {

        if (preference != null) {
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (preference.getAge() != -1) {
                    interstitialAd.setAge(preference.getAge() + "");
                }
                if (switchGender(preference) != null) {
                    interstitialAd.setGender(switchGender(preference));
                }
            }
            if (preference.getLocation() != null) {
                interstitialAd.setLocation(preference.getLocation());
            }
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                interstitialAd.setKeyWord(preference.getKeyword());
            }
        }
    }

    private void interstitialLoadDidType() {
        DebugLog.d(TAG, "Interstitial Did Load From Perf.");
        if (mPerfListener != null) {
            // Every step is null-checked because mInterstitial is nullable. A missing response
            // falls through to the normal interstitialDidLoad path.
            if (mInterstitial != null && mInterstitial.getAdResponse() != null && mInterstitial.getAdResponse().getBiddingResponse() != null) {
                mPerfListener.interstitialAdResponse(mInterstitial.getAdResponse());
            } else {
                interstitialDidLoad();
            }
        } else {
            interstitialDidLoad();
        }
    }

    private void setPreferenceNative(Preference preference) {

        if (preference != null) {
            // Keywords are set before the consent check, unlike in the other formats. An empty
            // keyword string is skipped.
            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                mNativeAd.setKeyWord(preference.getKeyword());
            }
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (switchGender(preference) != null) {
                    mNativeAd.setGender(switchGender(preference));
                }

                if (preference.getAge() != -1) {
                    mNativeAd.setAge(preference.getAge() + "");
                }
            }
            if (preference.getLocation() != null) {
                mNativeAd.setLocation(preference.getLocation());
            }

            // The ad-choice position is stored only when a Preference is given. initAdContainer
            // reads it back later through getAdChoicePosition.
            setAdChoicePosition(preference.getAdChoicePosition());
        }
    }

    /**
     * A null NativeAd from the SDK becomes a failure with its own exception. Otherwise the built
     * object is kept in mNativeObject for later icon display.
     */
    private void nativeDidLoadData(NativeAd nativeAd) {
        if (nativeAd != null) {
            mNativeObject = buildNativeObject(nativeAd, mContext);
            nativeObjectDidLoad(mNativeObject);
        } else {
            nativeObjectDidFail(new Exception("Native Ad is NULL"));
        }
    }

    private void registerView(View viewClickableAll) {
        if (mNativeAd != null && viewClickableAll != null) {
            mNativeAd.registerViewForInteraction(viewClickableAll);
        }
    }

    /**
     * Clears the container first so repeated registration never stacks media views. The new
     * NativeMedia fills the container and is handed to the ad before being attached.
     */
    private void displayMedia(ViewGroup container) {
        if (mNativeAd != null && container != null && mContext != null) {
            container.removeAllViews();
            NativeMedia mediaView = new NativeMedia(mContext);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mNativeAd.setMediaView(mediaView);
            container.addView(mediaView);
        }
    }

    /**
     * With no icon URL the image view is still reset through displayIconEmpty. A stale icon from
     * an earlier ad therefore does not remain.
     */
    private void displayIcon(ImageView iconImgView) {
        if (iconImgView != null && mNativeObject != null) {
            if (mNativeObject.getAdIconUrl() != null) {
                mNativeObject.displayIcon(iconImgView, mNativeObject.getAdIconUrl());
            } else {
                mNativeObject.displayIconEmpty(iconImgView);
            }
        }
    }

    /**
     * Resets the container before attaching viewability tracking and the optional ad-choice view.
     * The ad-choice view is placed at the position stored by setPreferenceNative.
     */
    private void initAdContainer(NativeContainer nativeAdContainerLayout) {
        if (nativeAdContainerLayout != null) {
            nativeAdContainerLayout.resetContainer();
            if (mNativeAd != null) {
                mNativeAd.setupViewability(nativeAdContainerLayout);
                if (mContext != null) {
                    AdChoiceView adChoiceView = mNativeAd.getAdChoiceView(mContext);
                    if (adChoiceView != null) {
                        nativeAdContainerLayout.addAdChoice(adChoiceView, getAdChoicePosition());
                    }
                }
            }
        }
    }

    private void setPreferenceRewardedVideo(Preference preference) {
        if (preference != null) {
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(mContext)) {
                if (switchGender(preference) != null) {
                    mRewardedVideoAd.setGender(switchGender(preference));
                }
                if (preference.getAge() != -1) {
                    mRewardedVideoAd.setAge("" + preference.getAge());
                }
            }

            if (preference.getLocation() != null) {
                mRewardedVideoAd.setLocation(preference.getLocation());
            }

            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                mRewardedVideoAd.setKeyword(preference.getKeyword());
            }
        }
    }

    /**
     * Builds a fresh anonymous listener per rewarded ad. Every callback except the load forwards
     * one-to-one to the inherited rewarded-video notifications.
     */
    private RewardedVideoListener getRewardedAdListener() {
        return new RewardedVideoListener() {

            @Override
            public void onRewardedVideoError(Exception e) {
                rewardedVideoError(e);
            }

            @Override
            public void onRewardedVideoLoaded() {
                DebugLog.d(TAG, "RewardedVideo Did Load From Perf.");
                if (mPerfListener != null) {
                    // Uses getResponse, not getAdResponse as the other formats do. A bidding
                    // response is routed to the PerfListener instead of rewardedVideoLoaded.
                    if (mRewardedVideoAd.getResponse().getBiddingResponse() != null) {
                        mPerfListener.rewardedVideoAdResponse(mRewardedVideoAd.getResponse());
                    } else {
                        rewardedVideoLoaded();
                    }
                } else {
                    rewardedVideoLoaded();
                }
            }

            @Override
            public void onRewardedVideoClicked() {
                rewardedVideoClicked();
            }

            @Override
            public void onRewardedVideoClosed() {
                rewardedVideoClosed();
            }

            @Override
            public void onRewardedVideoAppeared() {
                rewardedVideoAppeared();
            }

            @Override
            public void onUserRewardEarned(VideoReward videoReward) {
                rewardedVideoEarned(videoReward);
            }
        };
    }

    /**
     * Maps the preference gender onto the SDK enum. Any value other than male or female returns
     * null, and every caller treats null as "do not set gender".
     */
    private Gender switchGender(Preference preference) {
        switch (preference.getGender()) {
            case GenderMale:
                return Gender.MALE;
            case GenderFemale:
                return Gender.FEMALE;
            default:
                return null;

        }
    }

    /**
     * An empty string is rejected like null, so a parameter "s" set to "" also fails every create
     * call.
     */
    private boolean isValidId() {

        //ID validation
        if (mAdId == null || mAdId.equals("")) {
            DebugLog.e(TAG, "Verify your ids");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Thumbnail ads use their own listener rather than this adapter, so their callbacks reach the
     * thumbnail notifications and not the banner or interstitial switch in onAdLoaded(Ad).
     */
    private AdListener getThumbnailAdListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, Exception e) {
                DebugLog.d(TAG, "ThumbnailAd Did Fail From Perf: " + e.getMessage());
                thumbnailDidFail(e);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The flag is set before thumbnailDidLoad so that isThumbnailReady already answers
                // true inside that notification.
                mBluestackThumbnailAdLoad = true;
                DebugLog.d(TAG, "ThumbnailAd Did Load From Perf.");
                thumbnailDidLoad();
            }

            @Override
            public void onAdShown() {
                thumbnailDidDisplayed();
            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void onAdClicked(Ad ad) {
                PerfAdapter.this.onAdClicked();
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {
                // The SDK's completion callback is what reports the thumbnail as closed.
                thumbnailDidClosed();
            }
        };
    }

    private void setPreferenceThumbnail(Preference preference) {
        if (preference != null) {
            if (switchGender(preference) != null) {
                ((BaseAdView) mThumbnailAd).setGender(switchGender(preference));
            }
            if (preference.getAge() != -1) {
                ((BaseAdView) mThumbnailAd).setAge(preference.getAge() + "");
            }

            if (preference.getLocation() != null) {
                ((BaseAdView) mThumbnailAd).setLocation(preference.getLocation());
            }

            if (preference.getKeyword() != null && !preference.getKeyword().isEmpty()) {
                ((BaseAdView) mThumbnailAd).setKeyWords(preference.getKeyword());
            }
        }
    }

    /**
     * Returns a view only when the key "NATIVE_AD_TRACKING_VIEW" maps to a View instance. An empty
     * map, a missing key or a non-View value all give null.
     */
    @Nullable
    private View extractTrackingView(@NonNull Map<String, Object> extras) {
        if (extras.isEmpty()) {
            return null;
        }

        String keyNativeTrackingView = "NATIVE_AD_TRACKING_VIEW";
        View trackingView = null;

        boolean hasTrackingView = extras.containsKey(keyNativeTrackingView);
        if (hasTrackingView) {
            Object view = extras.get(keyNativeTrackingView);
            if (view instanceof View) {
                trackingView = (View) view;
            }
        }

        return trackingView;
    }

    /**
     * Banner Methods
     */
    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        if (!isValidId()) {
            return false;
        }

        AdSize bannerSize = selectBannerSize(frame);

        // Stored before loading so bannerLoadDid can fall back to it when the banner reports no
        // preferred height.
        mPreferredHeightDP = bannerSize.getHeight();

        mBanner = new AdView(mContext, mAdId, bannerSize);
        mBanner.setAdListener(this);
        setPreferenceBanner(preference);
        // Every create method keeps this order: listener, targeting, timer, then load.
        scheduleTimer(mTimeOut);
        mBanner.loadAd();

        return true;
    }

    /**
     * Infeed Methods
     */
    @Override
    public boolean createInfeed(InfeedFrame frame, Preference preference) {

        if (!isValidId()) {
            return false;
        }

        // The infeed view is built at the exact frame size, and that frame height is reported as
        // the preferred height on load.
        mInfeedView = new PerfInfeedView(mContext, mAdId, frame.getWidth(), frame.getHeight());
        mInfeedView.setInfeedListener(this);
        mPreferredHeightDP = frame.getHeight();

        setPreferenceInfeed(preference);
        scheduleTimer(mTimeOut);
        mInfeedView.loadAd();

        return true;
    }

    @Override
    public void onInfeedLoaded(Ad ad) {
        DebugLog.d(TAG, "Infeed Did Load From Perf.");
        if (mPerfListener != null) {
            // Same bidding routing as the banner. The height passed is the frame height stored in
            // createInfeed.
            if (mInfeedView.getAdResponse().getBiddingResponse() != null) {
                mPerfListener.infeedAdResponse(mInfeedView.getAdResponse());
            } else {
                infeedDidLoad(mInfeedView, mPreferredHeightDP);
            }
        } else {
            infeedDidLoad(mInfeedView, mPreferredHeightDP);
        }
    }

    @Override
    public void onInfeedFailed(Ad ad, Exception e) {
        // Failed and error callbacks both end in infeedDidFail, so callers see one failure path.
        infeedDidFail(e);
    }

    @Override
    public void onInfeedError(Ad ad, Exception e) {
        infeedDidFail(e);
    }

    @Override
    public void onInfeedClicked(Ad ad) {
        onAdClicked();
    }

    /**
     * Interstitial Methods
     */
    @Override
    public boolean createInterstitial(Preference preference, boolean immersiveMode) {
        // Immersive mode is not used by this adapter
        if (!isValidId()) {
            return false;
        }

        mInterstitial = new InterstitialAd(mContext, mAdId);
        mInterstitial.setListener(this);
        setPreferenceInterstitial(preference, mInterstitial);
        scheduleTimer(mTimeOut);
        mInterstitial.loadAd();

        return true;
    }

    @Override
    public boolean displayInterstitial() {
        // Returns false when there is no loaded response. An expired ad is reported as a failure
        // through mInterstitialListener but still returns true, because a display was attempted.
        if (mInterstitial == null || !isInterstitialReady()) {
            return false;
        }
        if (mInterstitial.isExpired()) {
            mInterstitialListener.interstitialDidFail(new AdExpiredError("Interstitial ad gets expired"));
        } else {
            mInterstitial.show();
        }
        return true;
    }

    @Override
    public boolean isInterstitialReady() {
        // Readiness means the SDK holds a response, not that the ad is still fresh.
        // displayInterstitial checks expiry separately.
        return mInterstitial != null && mInterstitial.hasAdResponse();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        interstitialDisappear();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        interstitialDidShown();
    }

    /**
     * Interstitial completion is not forwarded. Dismissal is reported through
     * onInterstitialDismissed instead.
     */
    @Override
    public void notfiyAdCompleted(Ad ad) {

    }

    @Override
    public boolean createNative(Preference preference, boolean isAdChoiceOnTop) {

        if (!isValidId()) {
            return false;
        }

        // The ad-choice placement comes from the Preference through setPreferenceNative, applied
        // here before loading.
        mNativeAd = new PerfNativeAd(mContext, mAdId);
        mNativeAd.setNativeAdListener(this);
        setPreferenceNative(preference);
        scheduleTimer(mTimeOut);
        mNativeAd.loadAd();

        return true;
    }

    @Override
    public void onError(NativeAd nativeAd, Exception e) {
        nativeObjectDidFail(e);
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        DebugLog.d(TAG, "NativeAd Did Load From Perf.");
        if (mPerfListener != null) {
            // Reads the response from the stored mNativeAd rather than from the callback argument.
            // The non-bidding path builds the NativeObject from the argument.
            if (mNativeAd.getAdResponse().getBiddingResponse() != null) {
                mPerfListener.nativeAdResponse(mNativeAd.getAdResponse());
            } else {
                nativeDidLoadData(nativeAd);
            }
        } else {
            nativeDidLoadData(nativeAd);
        }
    }

    /**
     * Copies each non-null text field and the icon URL into a NativeObject. The category becomes
     * the social context and the description becomes the body.
     */
    NativeObject buildNativeObject(NativeAd nativeAd, Context context) {

        NativeObject nativeObject = new NativeObject(context, this, this);

        if (nativeAd.getTitle() != null) {
            nativeObject.setTitle(nativeAd.getTitle());
        }

        if (nativeAd.getCategory() != null) {
            nativeObject.setSocialContext(nativeAd.getCategory());
        }

        if (nativeAd.getDescription() != null) {
            nativeObject.setBody(nativeAd.getDescription());
        }

        if (nativeAd.getIconURL() != null) {
            nativeObject.setAdIconUrl(nativeAd.getIconURL());
        }

        if (nativeAd.getCallToActionButtonText() != null) {
            nativeObject.setCallToAction(nativeAd.getCallToActionButtonText());
        }

        // Only the first screenshot is used as the cover image. A null or empty array leaves the
        // cover unset.
        if (nativeAd.getScreenshotURLs() != null && nativeAd.getScreenshotURLs().length > 0) {
            nativeObject.setAdCoverImageUrl(nativeAd.getScreenshotURLs()[0]);
        }
        // The badge and star rating are set unconditionally, even when the ad supplies no other
        // fields.
        nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)));
        nativeObject.setStarRating(nativeAd.getAverageUserRating());
        return nativeObject;
    }

    /**
     * Steps run in a fixed order: icon, then media, then click registration, then container setup.
     * Container setup resets the container and adds viewability and ad-choice last.
     */
    @Override
    public void registerViewForInteraction(NativeContainer nativeContainer, ViewGroup bodyViewGroup, ImageView iconImageView, View viewClickableAll) {
        displayIcon(iconImageView);
        displayMedia(bodyViewGroup);
        registerView(viewClickableAll);
        initAdContainer(nativeContainer);
    }

    @Override
    public void onAdClicked(NativeAd nativeAd) {
        onAdClicked();
    }

    @Override
    public boolean createRewardedVideo(Preference preference) {

        if (!isValidId()) {
            return false;
        }

        // Uses the anonymous listener from getRewardedAdListener rather than this adapter, so its
        // bidding routing runs there.
        mRewardedVideoAd = new RewardedVideoAd(mContext, mAdId);
        mRewardedVideoAd.setListener(getRewardedAdListener());

        setPreferenceRewardedVideo(preference);
        scheduleTimer(mTimeOut);
        mRewardedVideoAd.loadAd();

        return true;
    }

    @Override
    public boolean isRewardedVideoReady() {
        // showRewardedVideo depends on this check, so show is never called on a null or unloaded
        // ad.
        return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
    }

    @Override
    public boolean showRewardedVideo() {
        if (isRewardedVideoReady()) {
            mRewardedVideoAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void releaseMemory() {

        // The else-if chain destroys and clears only the first non-null ad in this order: banner,
        // interstitial, native, infeed, rewarded, thumbnail. The native branch also destroys the
        // built NativeObject.
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        } else if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        } else if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
            if (mNativeObject != null) {
                mNativeObject.destroy();
                mNativeObject = null;
            }
        } else if (mInfeedView != null) {
            mInfeedView.destroy();
            mInfeedView = null;
        } else if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        } else if (mThumbnailAd != null) {
            mThumbnailAd.destroy();
            mThumbnailAd = null;
        }
        super.releaseMemory();
    }

    @Override
    protected void setDebugMode(boolean isDebugMode) {
        super.setDebugMode(isDebugMode);
        // Mirrors the debug flag into the SDK's global setting as well as the inherited state.
        PerfUtils.setDebugModeEnabled(isDebugMode);
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Native loads arrive through onAdLoaded(NativeAd) instead, and other ad types are ignored
        // here.
        switch (mAdsType) {
            case AdsTypeBanner:
                banneLoadDidType();
                break;
            case AdsTypeInterstitial:
                interstitialLoadDidType();
                break;
        }
    }

    @Override
    public void onError(Ad ad, Exception e) {
        // Native has a case here as well as its own onError(NativeAd). Types other than these
        // three are not reported.
        switch (mAdsType) {
            case AdsTypeBanner:
                DebugLog.d(TAG, "Banner Did Fail From Perf: " + e.getMessage());
                bannerDidFail(e);
                break;
            case AdsTypeInterstitial:
                DebugLog.d(TAG, "Interstitial Did Fail From Perf: " + e.getMessage());
                interstitialDidFail(e);
                break;
            case AdsTypeNative:
                DebugLog.d(TAG, "NativeAd Did Fail From Perf: " + e.getMessage());
                nativeObjectDidFail(e);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        onAdClicked();
    }

    /**
     * Banner and interstitial show events are not forwarded. Interstitial display is reported
     * through onInterstitialDisplayed.
     */
    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdShownVpaid() {

    }

    @Override
    public boolean createThumbnail(Preference preference, int width, int height, int gravity, int left, int top) {
        if (!isValidId()) {
            return false;
        }
        // The SDK constructor takes height before width, the reverse of this method's parameters.
        mThumbnailAd = new ThumbnailAdView(mContext, mAdId, height, width, gravity, left, top);
        mThumbnailAd.setThumbnailAdListener(getThumbnailAdListener());

        setPreferenceThumbnail(preference);
        scheduleTimer(mTimeOut);
        // With both dimensions nonzero, the size is set and loadAd is not called here. A zero
        // width or height starts the load directly.
        if (height != 0 && width != 0) {
            mThumbnailAd.setSize(width, height);
        } else {
            mThumbnailAd.loadAd();
        }

        return true;
    }

    @Override
    public boolean isThumbnailReady() {
        // Stays false until the thumbnail listener reports a load.
        return mBluestackThumbnailAdLoad;
    }

    @Override
    public boolean hideThumbnail(Activity activity) {
        // Requires createThumbnail to have run first, since mThumbnailAd is dereferenced without a
        // null check.
        return mThumbnailAd.removeFromActivity(activity);
    }

    @Override
    public boolean showThumbnail(Activity activity) {
        return mThumbnailAd.showInActivity(mBluestackThumbnailAdLoad, activity);
    }

    @Override
    public void recordImpression(@NonNull Bundle extras) {
        // The cross-platform methods act only when the default shared preferences contain
        // "IsCrossPlatformNativeAd". Only the key's presence is checked, not its value.
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.doImpressionAction();
        }
    }

    @Override
    public void recordImpression(@NonNull Map<String, Object> extras) {
        // A null native ad is logged and ignored, before the preference lookup.
        if (mNativeAd == null) {
            DebugLog.d(TAG, "Cannot start impression: NativeAd is null");
            return;
        }

        if (PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            // A missing tracking view still lets the impression be recorded, passing null.
            // Viewability is set up only for a real view.
            View trackingView = extractTrackingView(extras);

            mNativeAd.recordImpressionAndViewabilityForCrossPlatform(trackingView);

            if (trackingView != null) {
                mNativeAd.setupViewability(trackingView);
            }
        }
    }

    @Override
    public void performClick(@NonNull Bundle extras) {
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.doClickAction(true);
        }
    }

    @Override
    public void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener) {
        if (mNativeAd != null && PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            mNativeAd.setNativeAdImpressionListener(nativeAdImpressionListener);
        }
    }

    @Override
    @Nullable
    public View mediaView() {
        // The preference check comes before the null checks. When either check fails, null is
        // returned and no media view is created.
        if (!PreferenceManager.getDefaultSharedPreferences(mContext).contains("IsCrossPlatformNativeAd")) {
            DebugLog.d(TAG, "NativeAd is not cross platform");
            return null;
        }

        if (mContext == null || mNativeAd == null) {
            DebugLog.d(TAG, "Context or NativeAd or both null");
            return null;
        }

        NativeMedia mediaView = new NativeMedia(mContext);
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Register mediaView here.
        mNativeAd.setMediaView(mediaView);
        return mediaView;
    }
}
