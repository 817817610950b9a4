package com.zalnelia.bluestack;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.listener.ThumbnailListener;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;

/**
 * Base class for ad providers; every ad type is unsupported unless a subclass overrides it.
 */

public abstract class AdProviderBase {

    /**
     * Set per instance from the runtime class.
     */
    protected String TAG;
    protected Context mContext;
    protected BannerListener mBannerListener;
    protected InterstitialListener mInterstitialListener;
    protected NativeListener mNativeListener;
    protected NativeCollectionListener mNativeCollectionListener;
    protected InfeedListener mInfeedListener;
    protected RefreshListener mRefreshListener;
    protected ClickListener mClickListener;
    protected ThumbnailListener mThumbnailListener;
    protected RewardedVideoListener mRewardedVideoListener;
    /**
     * Neither timeout is assigned in this class; both stay 0 unless a subclass sets them.
     */
    protected int mTimeOut;
    protected int mTimeOutGlobal;

    /**
     * Creates a AdProviderBase instance and keeps the reference to the applicationContext
     *
     * @param applicationContext reference to the application context
     */
    public AdProviderBase(Context applicationContext) {
        // The reference is kept as long as the provider lives. Passing an Activity keeps that
        // Activity reachable for that time.
        this.mContext = applicationContext;
        // getClass() resolves to the concrete subclass, so a subclass named X logs under "X", not
        // "AdProviderBase".
        TAG = this.getClass().getSimpleName();
    }

    /**
     * Create a banner, must be overridden by a provider supporting banners, otherwise it returns false
     *
     * @param dimensions dimensions for the banner
     * @param preference preferences for the module
     * @return true if request is queued, false if not
     */
    public boolean createBanner(Frame dimensions, Preference preference) {
        // The default means this ad type is unsupported; callers read false as "request not
        // queued".
        return false;
    }

    /**
     * Create an interstitial, must be overridden by a provider supporting interstitials, otherwise it returns false
     *
     * @param preference preferences to be used for creating an interstitial
     * @param showOnLoad boolean to indicate if the interstitial is to be displayed on load
     * @return true if request is queued, false if not
     */
    public boolean createInterstitial(Preference preference, boolean showOnLoad) {
        // Unsupported unless overridden; showOnLoad is ignored here.
        return false;
    }

    /**
     * Create a rewarded video, must be overridden by a provider supporting rewarded videos, otherwise it returns false
     *
     * @param preference preferences to be used for creating a rewarded video
     * @return true if request is queued, false if not
     */
    public boolean createRewardedVideo(Preference preference) {
        return false;
    }


    /**
     * Create a nativeModel, must be overridden by a provider supporting natives, otherwise it returns false
     *
     * @param preference preferences to be used for creating a native
     * @param showOnLoad boolean to indicate if the native is to be displayed on load
     * @return true if request is queued, false if not
     */
    public boolean createNative(Preference preference, boolean showOnLoad) {
        return false;
    }


    /**
     * Create a nativeModel collection, must be overridden by a provider supporting native collections,
     * otherwise it returns false
     *
     * @param amount     number of requested advertisements
     * @param preference preferences to be used for creating a native collection
     * @param showOnLoad boolean to indicate if the native collection is to be displayed on load
     * @return true if request is queued, false if not
     */
    public boolean createNativeCollection(int amount, Preference preference, boolean showOnLoad) {
        // Unsupported unless overridden; amount is not checked here.
        return false;
    }

    /**
     * Create a thumbnail ad, must be overridden by a provider supporting thumbnails,
     * otherwise it returns false
     *
     * @param preference preferences to be used for creating the thumbnail ad
     * @return true if request is queued, false if not
     */
    public boolean createThumbnail(Preference preference, int sizePx, int left, int top, int margin, int roundCornerRadius) {
        // Unsupported unless overridden; size, position, margin and radius are ignored here.
        return false;
    }

    /**
     * Create a InfeedNative ad, must be overridden by a provider supporting infeed ads,
     * otherwise it returns false
     *
     * @param frameAd    adtype, dimension of the infeed ad
     * @param preference targeting preferences of the infeed ad
     * @return true if request is queued, false if not
     */
    public boolean createInfeed(InfeedFrame frameAd, Preference preference) {
        return false;
    }


    /**
     * It makes null all the listeners.
     */
    protected void releaseMemory() {
        // Nulls all nine listeners so the provider no longer references them. Context, TAG and
        // timeouts are kept.
        mBannerListener = null;
        mInterstitialListener = null;
        mNativeListener = null;
        mNativeCollectionListener = null;
        mClickListener = null;
        mInfeedListener = null;
        mRefreshListener = null;
        mThumbnailListener = null;
        mRewardedVideoListener = null;

    }

//LISTENER RELATED STUFF

    /**
     * set a bannerListener that will receive callbacks from the provider
     *
     * @param bannerListener listener that needs to be set
     */
    public void setBannerListener(BannerListener bannerListener) {
        // Replaces any earlier listener; null is stored as is. The other listener setters follow
        // the same rule.
        this.mBannerListener = bannerListener;
    }

    /**
     * set an interstitialListener that will receive callbacks from the provider
     *
     * @param interstitialListener listener that needs to be set
     */
    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.mInterstitialListener = interstitialListener;
    }

    /**
     * set a native listener that will receive callbacks from the provider
     *
     * @param nativeListener listener that needs to be set
     */
    public void setNativeListener(NativeListener nativeListener) {
        this.mNativeListener = nativeListener;
    }


    /**
     * set an infeed listener that will receive callbacks from the provider
     *
     * @param listener listener that needs to be set
     */
    public void setInfeedListener(InfeedListener listener) {
        this.mInfeedListener = listener;
    }

    /**
     * set a thumbnailListener that will receive callbacks from the provider
     *
     * @param listener listener that needs to be set
     */
    public void setThumbnailListener(ThumbnailListener listener) {
        this.mThumbnailListener = listener;
    }

    /**
     * set a rewarded video listener that will receive callbacks from the provider
     *
     * @param listener listener that needs to be set
     */
    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.mRewardedVideoListener = listener;
    }

    /**
     * set a native collection listener that will receive callbacks from the provider
     *
     * @param nativeCollectionListener listener that needs to be set
     */
    public void setNativeCollectionListener(NativeCollectionListener nativeCollectionListener) {
        this.mNativeCollectionListener = nativeCollectionListener;
    }

    /**
     * set a click listener that will receive callbacks from the provider
     *
     * @param clickListener listener that needs to be set
     */
    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * set a refresh listener that will receive callbacks from the provider
     *
     * @param refreshListener listener that needs to be set
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }


//DISPLAY AN AD

    /**
     * Displays an interstitial
     *
     * @return true if request is queued, false if not
     */
    public boolean displayInterstitial() {
        // Until overridden, display calls report false, meaning nothing was queued.
        return false;
    }

    /**
     * Returns true if ad is loaded, false if not
     *
     * @return true if ad is loaded, false if not
     */
    public boolean isInterstitialReady() {
        // Until overridden, ready checks report false, so every ad type looks not loaded.
        return false;
    }

    /**
     * Displays a rewarded video
     *
     * @return true if video is loaded, false if not
     */
    public boolean showRewardedVideo() {
        // Unsupported unless overridden.
        return false;
    }

    /**
     * Returns true if video ad is loaded, false if not
     *
     * @return true if video ad is loaded, false if not
     */
    public boolean isRewardedVideoReady() {
        return false;
    }

    /**
     * Shows the thumbnail
     *
     * @param parentActivity The activity to be used when showing the thumbnail view
     * @return true if request is queued, false if not
     */
    public boolean showThumbnail(Activity parentActivity) {
        // Unsupported unless overridden; parentActivity is ignored here.
        return false;
    }

    /**
     * Returns true if ad is loaded, false if not
     *
     * @return true if ad is loaded, false if not
     */
    public boolean isThumbnailReady() {
        return false;
    }

    /**
     * Hides the thumbnail ad
     *
     * @param parentActivity The activity to be used when getting the thumbnail view
     * @return true if request is queued, false if not
     */
    public boolean hideThumbnail(Activity parentActivity) {
        // Unsupported unless overridden; parentActivity is ignored here.
        return false;
    }

}
