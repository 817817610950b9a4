/*
 * Base class for ad network adapters: subclasses report outcomes through the protected callbacks,
 * which forward them to the listeners held by AdProviderBase. A single mIsWaiting flag lets only
 * the first load, fail or timeout outcome of a request reach a listener; later ones are dropped.
 * The timeout can fire from the Handler (armed by scheduleTimer) or from a
 * PlacementTimeoutController calling onTimeOut. Both paths share one guard, so they cannot both
 * report a failure. setRequestType must be called before the timeout can fire, because the timeout
 * failure is routed by mAdsType.
 */
package com.zalnelia.bluestack;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.util.AdsType;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class AdsAdapter extends AdProviderBase implements PlacementTimeoutController.TimeoutCallback {
    protected HashMap<String, String> mParameters;
    protected int mPreferredHeightDP;
    protected AdsType mAdsType;
    private boolean mInterstitialConsumed;
    private int mAdChoicePosition;
    private Runnable mRunnable;
    protected Handler mHandler;
    /**
     * Starts true and only ever becomes false: the first load, fail or timeout outcome, or
     * releaseMemory, clears it.
     */
    private boolean mIsWaiting = true;
    protected String TAG = AdsAdapter.class.getSimpleName();
    //it's @default null
    private String schain;

    /**
     * Leaves mHandler and mRunnable null, so scheduleTimer does nothing for an adapter built this
     * way.
     */
    public AdsAdapter(Context context) {
        super(context);
    }

    /**
     * @param parameters     map of parameter keys to values
     * @param context        context
     * @param initialTimeOut in milliseconds, used when no valid "timeout" parameter is given.
     */
    public AdsAdapter(HashMap<String, String> parameters, Context context, Handler handler, int initialTimeOut) {
        super(context);
        // Reassigned so the tag names the concrete subclass rather than AdsAdapter.
        TAG = this.getClass().getSimpleName();
        mParameters = parameters;
        mHandler = handler;
        mTimeOut = initTimeOutValue(parameters.get("timeout"), initialTimeOut);
        initTimeOut();
    }

    /**
     * The parameter is in seconds and the result is in milliseconds, with Constants.TIMEOUT_DELAY
     * added either way. For example, "5" gives 5000 plus the delay. A null, non-numeric or zero
     * value falls back to initialTimeOut plus the delay. So does a value whose product overflows
     * to a negative number, such as "3000000", which wraps to -1294967296.
     */
    private int initTimeOutValue(String strTimeOut, int initialTimeOut) {
        int timeOut;
        try {
            timeOut = Integer.parseInt(strTimeOut) * 1000;
        } catch (NumberFormatException nfe) {
            timeOut = -1;
        }
        return timeOut > 0 ? timeOut + Constants.TIMEOUT_DELAY : initialTimeOut + Constants.TIMEOUT_DELAY;
    }

    private void initTimeOut() {
        mRunnable = this::initTimeOutTask;
    }

    /**
     * Shares the mIsWaiting guard with shouldIgnoreCallback, so a timeout arriving after a real
     * outcome is silently dropped.
     */
    private void initTimeOutTask() {
        if (!mIsWaiting) return;
        mIsWaiting = false;
        initTimeOutTaskFailType();
    }

    /**
     * Sends a TimeoutException to the listener matching the request type; a missing listener or an
     * unmatched type means nothing is reported.
     */
    private void initTimeOutTaskFailType() {
        switch (mAdsType) {
            case AdsTypeInterstitial:
                if (mInterstitialListener != null)
                    mInterstitialListener.interstitialDidFail(new TimeoutException());
                break;
            case AdsTypeBanner:
                if (mBannerListener != null) mBannerListener.bannerDidFail(new TimeoutException());
                break;
            case AdsTypeNative:
                if (mNativeListener != null)
                    mNativeListener.nativeObjectDidFail(new TimeoutException());
                break;
            case AdsTypeVideo:
                if (mRewardedVideoListener != null)
                    mRewardedVideoListener.onRewardedVideoError(new TimeoutException());
                break;
            case AdsTypeThumbnail:
                if (mThumbnailListener != null)
                    mThumbnailListener.thumbnailDidFail(new TimeoutException());
                break;
            case AdsTypeInfeed:
                if (mInfeedListener != null) mInfeedListener.infeedDidFail(new TimeoutException());
                break;
            default:
                break;
        }

    }

    /**
     * Returns true for any outcome after the first. The first caller claims the request and stops
     * the pending timeout. This happens even when the caller then finds no listener to notify.
     */
    private boolean shouldIgnoreCallback() {
        if (!mIsWaiting) {
            return true;
        }
        mIsWaiting = false;
        cancelTimeOut();
        return false;
    }

    private void cancelTimeOut() {

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            // Passing null clears every pending callback and message on this handler, not just the
            // timeout runnable.
            mHandler.removeCallbacksAndMessages(null);
            // With the handler dropped, a later scheduleTimer call is a no-op, so the timer cannot
            // be armed again after an outcome or release.
            mHandler = null;
            mRunnable = null;
        }
    }

    public void setRequestType(AdsType type) {
        mAdsType = type;
    }

    protected void onAdClicked() {
        if (mClickListener != null) mClickListener.onAdClicked();

    }

    /**
     * The outcome is claimed before the checks below. A missing listener or an attached view
     * therefore still ends the request, and the timeout no longer fires.
     */
    protected void bannerDidLoad(View view, int pixelHeight) {
        if (shouldIgnoreCallback()) return;
        if (mBannerListener != null) {
            // a view that is already attached to a parent is not delivered
            if (view.getParent() != null) return;
            mBannerListener.bannerDidLoad(view, pixelHeight);
        }
    }

    protected void bannerDidFail(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mBannerListener != null) mBannerListener.bannerDidFail(ex);
    }

    protected void thumbnailDidLoad() {
        if (shouldIgnoreCallback()) return;
        if (mThumbnailListener != null) mThumbnailListener.thumbnailDidLoad();
    }

    /**
     * Display, close, click and reward events skip the guard and reach the listener at any time,
     * even after an outcome was recorded.
     */
    protected void thumbnailDidClosed() {
        if (mThumbnailListener != null) mThumbnailListener.thumbnailDidClosed();
    }

    protected void thumbnailDidDisplayed() {
        if (mThumbnailListener != null) mThumbnailListener.thumbnailDidDisplayed();
    }

    protected void thumbnailDidFail(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mThumbnailListener != null) mThumbnailListener.thumbnailDidFail(ex);
    }

    protected void interstitialDidLoad() {
        if (shouldIgnoreCallback()) return;
        if (mInterstitialListener != null) mInterstitialListener.interstitialDidLoad();
    }

    protected void interstitialDidFail(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mInterstitialListener != null) mInterstitialListener.interstitialDidFail(ex);
    }

    protected void interstitialDisappear() {
        if (mInterstitialListener != null) mInterstitialListener.interstitialDisappear();
    }

    protected void interstitialDidShown() {
        if (mInterstitialListener != null) mInterstitialListener.interstitialDidShown();
    }

    protected void nativeObjectDidLoad(NativeObject nativeObject) {
        if (shouldIgnoreCallback()) return;
        if (mNativeListener != null) mNativeListener.nativeObjectDidLoad(nativeObject);
    }

    protected void nativeObjectDidFail(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mNativeListener != null) mNativeListener.nativeObjectDidFail(ex);
    }

    protected void infeedDidLoad(View view, int pixelHeight) {
        if (shouldIgnoreCallback()) return;
        if (mInfeedListener != null) mInfeedListener.infeedDidLoad(view, pixelHeight);
    }

    protected void infeedDidFail(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mInfeedListener != null) mInfeedListener.infeedDidFail(ex);
    }

    protected void rewardedVideoClicked() {
        if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoClicked();
    }

    protected void rewardedVideoClosed() {
        if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoClosed();
    }

    protected void rewardedVideoLoaded() {
        if (shouldIgnoreCallback()) return;
        if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoLoaded();
    }

    protected void rewardedVideoAppeared() {
        if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoAppeared();
    }

    protected void rewardedVideoError(Exception ex) {
        if (shouldIgnoreCallback()) return;
        if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoError(ex);
    }

    protected void rewardedVideoEarned(VideoReward reward) {
        if (mRewardedVideoListener != null) mRewardedVideoListener.onUserRewardEarned(reward);
    }

    /**
     * Posts the timeout task only while the handler is still held, that is, before any outcome or
     * release.
     */
    public void scheduleTimer(int delayMS) {
        if (mHandler != null) mHandler.postDelayed(mRunnable, delayMS);
    }

    @Override
    public void releaseMemory() {
        // Cleared before cancelling, so neither a timeout arriving later nor a late adapter
        // callback reaches a listener.
        mIsWaiting = false;
        cancelTimeOut();
        super.releaseMemory();
    }

    protected int getTimeOut() {
        return mTimeOut;
    }

    protected void setDebugMode(boolean enabled) {
    }

    /**
     * Set once by interstitialConsumed and never reset in this class.
     */
    protected boolean isInterstitialConsumed() {
        return mInterstitialConsumed;
    }

    /**
     * Marks the interstitial of this adapter as consumed.
     */
    protected void interstitialConsumed() {
        mInterstitialConsumed = true;
    }

    public void setAdChoicePosition(int position) {
        mAdChoicePosition = position;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    @Override
    public void onTimeOut() {
        initTimeOutTask();
    }

    public void setSchain(String schain) {
        this.schain = schain;
    }

    public String getSchain() {
        return schain;
    }
}
