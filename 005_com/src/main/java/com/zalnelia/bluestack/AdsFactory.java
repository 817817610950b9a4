/*
 * Runs one ad request at a time per factory across thumbnail, banner, interstitial, rewarded
 * video, native, native collection and infeed formats. Each public load call funnels into a create
 * method, which rejects duplicate requests, merges preferences and passes initializeRequest's
 * checks for SDK state, busy state, placement, connectivity and capping. It then walks the
 * placement's ad servers in priority order through selectNextAdapter until one adapter accepts the
 * request. The factory registers itself as that adapter's listener: failures retry with the next
 * priority, and success or final failure is posted to the publisher's listener on the main looper.
 * Request state lives in mCurrentAdapter, mCurrentAdapterPriority, mBusy and the static
 * sNumberOfRunningFactory, and loaded rewarded videos are kept in FactoryRegistry so other
 * factories can show them.
 */
package com.zalnelia.bluestack;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.VisibleForTesting;

import com.zalnelia.bluestack.adsession.AdSessionErrorEvent;
import com.zalnelia.bluestack.adsession.AdSessionEvent;
import com.zalnelia.bluestack.adsession.AdSessionInitEvent;
import com.zalnelia.bluestack.adsession.AdSessionListener;
import com.zalnelia.bluestack.adsession.AdSessionLoadErrorEvent;
import com.zalnelia.bluestack.adsession.AdapterAdLoadErrorEvent;
import com.zalnelia.bluestack.adsession.AdapterAdLoadStartEvent;
import com.zalnelia.bluestack.adsession.AdapterAdLoadSuccessEvent;
import com.zalnelia.bluestack.adsession.AdapterCreateErrorEvent;
import com.zalnelia.bluestack.adsession.AdapterSessionInitEvent;
import com.zalnelia.bluestack.error.AdError;
import com.zalnelia.bluestack.error.AdExpiredError;
import com.zalnelia.bluestack.error.AdapterNotFoundError;
import com.zalnelia.bluestack.error.AlreadyShownRewardedError;
import com.zalnelia.bluestack.error.BlockedByGDPRError;
import com.zalnelia.bluestack.error.BusyFactoryError;
import com.zalnelia.bluestack.error.InternetError;
import com.zalnelia.bluestack.error.LastIdError;
import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.error.NoAdapterFoundForPlacementIdError;
import com.zalnelia.bluestack.error.NotShownInterstitialError;
import com.zalnelia.bluestack.error.RequestCappedError;
import com.zalnelia.bluestack.error.SDKUninitializedError;
import com.zalnelia.bluestack.error.TimeOutError;
import com.zalnelia.bluestack.error.WrongPlacementIdError;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.internal.PlacementTimeoutController;
import com.zalnelia.bluestack.internal.config.AdServer;
import com.zalnelia.bluestack.internal.config.Placement;
import com.zalnelia.bluestack.internal.initialization.ReInitializer;
import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.listener.ThumbnailListener;
import com.zalnelia.bluestack.models.VideoReward;
import com.zalnelia.bluestack.trackings.TrackingsHandler;
import com.zalnelia.bluestack.util.AdRequestLog;
import com.zalnelia.bluestack.util.AdRequestTiming;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.AdsType;
import com.zalnelia.bluestack.util.CappingManager;
import com.zalnelia.bluestack.util.CappingState;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.EventSender;
import com.zalnelia.bluestack.util.FactoryRegistry;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.ShakeDetector;
import com.zalnelia.bluestack.util.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Acts both as the publisher-facing API and as the listener that every adapter reports to, so each
 * adapter callback passes through this class before it reaches the publisher listener fields
 * (mBannerListener, mInterstitialListener and so on), which come from AdProviderBase along with
 * mTimeOut and mTimeOutGlobal.
 */
public class AdsFactory extends AdProviderBase implements BannerListener,
        InterstitialListener,
        NativeListener,
        NativeCollectionListener,
        ClickListener,
        InfeedListener,
        RefreshListener,
        RewardedVideoListener,
        ThumbnailListener,
        AdSessionListener {

    // region Variables
    private static final String TAG = AdsFactory.class.getSimpleName();
    public static final String INALL_TARGETTING_KEY = "inall";

    public static final String INALL_HR_TARGETTING_KEY = "inall_hr";

    /**
     * Static, so it is shared by every factory in the process; it is set by initialize or derived
     * from a placement id in setPlacementIdAppId, and the constructor only logs an error while it
     * is still null.
     */
    private static String sAppId;

    /**
     * Priority of the ad server being tried. Each request resets it to PRIORITY_START, and
     * selectNextAdapter increments it before the lookup, so the first server tried is at
     * PRIORITY_START + 1. It is reset again when no server is found at the next priority.
     */
    private int mCurrentAdapterPriority;
    /**
     * Refresh rate copied from the placement config in selectAdServers and handed to each
     * RefreshableAdView.
     */
    private int mRefreshRate;
    /**
     * Thumbnail layout values stored by createThumbnail so that reCreateThumbnail can pass the
     * same values to every adapter it tries, including retries started from thumbnailDidFail.
     */
    private int mGravity;
    private int mLeftRight;
    private int mTopBottom;
    private int mMaxHeight;
    private int mMaxWidth;

    /**
     * Adapter of the current attempt. selectNextAdapter replaces it on each step and releases the
     * previous one, except for native requests; the show and ready methods query it.
     */
    private AdsAdapter mCurrentAdapter;

    /**
     * Whether the running interstitial should be displayed as soon as it loads; read by
     * interstitialDidLoad and by displayInterstitial.
     */
    private boolean mAutoDisplay;
    /**
     * True while a request is in flight. initializeRequest and createNativeCollection reject new
     * requests with BusyFactoryError while it is set. onDidLoad, onDidFail and
     * releaseMemoryWhenBusy clear it.
     */
    private boolean mBusy = false;
    private boolean mIsModeDebug = false;
    private boolean mIsBannerRefreshEnabled = true;
    /**
     * While true, releaseCallbacks keeps the current adapter and the pending main-thread posts, so
     * an interstitial on screen is not torn down by releaseMemory.
     */
    private boolean mCurrentFactoryIsShowingInterstitial = false;
    /**
     * Set once an interstitial request has finally failed, so that a later interstitialDidLoad
     * from an adapter is ignored rather than reported after the failure.
     */
    private boolean mFailInter=false;
    /**
     * Remembered for native retries, so that nativeObjectDidFail can call reCreateNative with the
     * same cover choice.
     */
    private boolean mWithOutCover = false;

    private AdSharedPreferences mAdSharedPreferences;
    /**
     * Debug-only request log. It is built in initializeEvent, given one timing entry per ad server
     * tried, and sent by eventEnd.
     */
    private AdRequestLog mEvent;
    /**
     * Debug-only timing of the ad server being tried; initializeStack creates it and stackEnd
     * closes it with a status.
     */
    private AdRequestTiming mStack;
    private Frame mFrame;
    private Preference mPreference;
    private Context mContext;
    private AdServer currentAdServer;

    /**
     * Main-looper handler; every publisher callback is posted through it, and releaseCallbacks
     * clears it.
     */
    private Handler mHandler;
    /**
     * Handed to each mediation adapter as it is created, for that adapter's own timeouts.
     */
    private Handler mTimeoutHandler;
    private Handler mTimeoutGlobalHandler;
    private NativeAdCollectionLoader mCollectionAdapter;
    private RefreshableAdView mContainerView;
    /**
     * Optional, set only by the second constructor. When present, it limits interstitial and
     * rewarded video requests across all their adapters, and selectNextAdapter stops the walk once
     * it reports a timeout.
     */
    private PlacementTimeoutController placementTimeoutController;

    /**
     * When true, banner and infeed views are wrapped in a RefreshableAdView before reaching the
     * listener; setRefreshable changes it.
     */
    private boolean mRequestContainer = true;
    private String mPlacementId;
    private String mKeyWords;
    /**
     * Debug text describing the request (method, servers tried and their outcomes), handed to
     * ShakeDetector on success.
     */
    private String mRequestDetails = "";

    /**
     * Last placement id requested for each format. Together with the mReq flags below, a second
     * request of the same format for the same placement, made while the first is still pending,
     * throws LastIdError.
     */
    private String mLastPlacementIdBanner = "";
    private String mLastPlacementIdInter = "";
    private String mLastPlacementIdVideo = "";
    private String mLastPlacementIdInfeed = "";
    private String mLastPlacementIdThumbnail = "";
    private String mLastPlacementIdNative = "";

    /**
     * Per-format pending flags. The create methods set them before initializeRequest, and the
     * load, fail or error callbacks of that format clear them.
     */
    private boolean mReqBanner = false;
    private boolean mReqInter = false;
    private boolean mReqVideo = false;
    private boolean mReqNative = false;
    private boolean mReqInfeed = false;
    private boolean mReqThumbnail = false;

    /**
     * Placement id of an interstitial that loaded without auto display, or that was reported as
     * already loaded.
     */
    private String mDidCreateInter = "";

    /**
     * Count of in-flight requests across all factories. A create call increments it only when an
     * adapter accepted the request; onDidLoad, onDidFail and releaseMemoryWhenBusy decrement it.
     */
    private static int sNumberOfRunningFactory = 0;

    /**
     * Runnable scheduled on mTimeoutGlobalHandler by initTimeoutGlobal and removed by
     * cancelTimeoutGlobal.
     */
    private Runnable mTimeoutGlobalRunnable;

    //Constructors and Init

    public AdsFactory(Context context) {
        // The base class receives the context first; the three handlers are bound to its main
        // looper so that posted callbacks run on the UI thread.
        super(context);
        mContext = context;
        if (sAppId == null)
            Log.e(TAG, "SDK is not initialized. You must call MobileAds.initialize(...) before this operation.");

        mAdSharedPreferences = new AdSharedPreferences(mContext);
        mHandler = new Handler(mContext.getMainLooper());
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mTimeoutGlobalHandler = new Handler(mContext.getMainLooper());
        // Per-adapter and global timeouts start from the Constants defaults; setTimeOutGlobal can
        // raise the global one later.
        mTimeOut = Constants.DEFAULT_TIME_OUT;
        mTimeOutGlobal = Constants.DEFAULT_GLOBAL_TIME_OUT;
        mCurrentAdapterPriority = Constants.PRIORITY_START;
    }

    /**
     * Same setup as the one-argument constructor, plus the controller that bounds interstitial and
     * rewarded video requests.
     */
    public AdsFactory(Context context, PlacementTimeoutController placementTimeoutController) {
        this(context);

        this.placementTimeoutController = placementTimeoutController;
    }

    /**
     * Sets the Application ID. To be used by CORDOVA SDK.
     *
     * @param context           Context object.
     * @param applicationID     Unique applicationID for publisher.
     */
    public static void initializeForCordova(Context context, String applicationID) {
        // Same as initialize but passes true for the Cordova flag; both end in the private
        // initialize.
        initialize(context, applicationID, true);
    }

    /**
     * Sets the Application ID. To be used by NATIVE SDK.
     *
     * @param context           Context object.
     * @param applicationID     Unique applicationID for publisher.
     */
    public static void initialize(Context context, String applicationID) {
       // Delegates with the Cordova flag set to false.
       initialize(context, applicationID, false);
    }

    /**
     * Caches the entered application Id to be used in further ad flow.
     *
     * @param context           Context object.
     * @param sdkId             Unique applicationID for publisher.
     * @param isCordovaSdk      Whether the call comes from the cordova or the android SDK
     */
    private static void initialize(Context context, String sdkId, boolean isCordovaSdk) {
        // Only stores the id statically. Every factory, including ones created earlier, sees it,
        // and setPlacementIdAppId stops deriving the id from placement ids once it is non-null.
        sAppId=sdkId;
    }

    // endregion

    // region AdSessionEvent handlers

    private void handleAdSessionInitEvent(final AdSessionInitEvent event) {
        // Session-based setup: placement, debug flag and preference come from the event instead of
        // a create call, and initializeEvent starts the debug log with the method name
        // "createAppOpen" for app open sessions or an empty name otherwise.
        this.mPlacementId = event.getPlacementId();
        this.mIsModeDebug = DependencyProvider.INSTANCE.getDispatcherConfig().isDebug();
        this.mPreference = event.getPreference();
        final String methodName = event.getAdsType() == AdsType.AdsTypeAppOpen ? "createAppOpen" : "";
        initializeEvent(methodName, this.mPreference);
    }

    /**
     * Ends the debug event with a status picked by exception type: "5" for InternetError, "2" for
     * WrongPlacementIdError, "3" for RequestCappedError, "-1" for
     * NoAdapterFoundForPlacementIdError and "1" for anything else. These are the same codes
     * initializeRequest and the create methods use.
     */
    private void handleAdSessionLoadErrorEvent(final AdSessionErrorEvent errorEvent) {
        if (errorEvent.getException() instanceof InternetError) {
            eventEnd("5");
        } else if (errorEvent.getException() instanceof WrongPlacementIdError) {
            eventEnd("2");
        } else if (errorEvent.getException() instanceof RequestCappedError) {
            eventEnd("3");
        } else if (errorEvent.getException() instanceof NoAdapterFoundForPlacementIdError) {
            eventEnd("-1");
        } else {
            eventEnd("1");
        }
    }

    /**
     * Only load errors are tracked. A TimeoutException is sent with code 3 and any other exception
     * with code 2, matching catchAnalytics, and other error events are left untracked here.
     */
    private void handleAdSessionLoadErrorEventForAnalytics(AdSessionErrorEvent event) {
        if (event instanceof AdSessionLoadErrorEvent) {
            AdSessionLoadErrorEvent loadErrorEvent = (AdSessionLoadErrorEvent) event;
            if ((loadErrorEvent).getException() instanceof TimeoutException) {
                AnalyticsTracker.getInstance().track(loadErrorEvent.getContext(),
                        loadErrorEvent.getPlacementId(),
                        loadErrorEvent.getAdServerName(),
                        loadErrorEvent.getPriority(),
                        3);
            } else {
                AnalyticsTracker.getInstance().track(loadErrorEvent.getContext(),
                        loadErrorEvent.getPlacementId(),
                        loadErrorEvent.getAdServerName(),
                        loadErrorEvent.getPriority(),
                        2);
            }
        }
    }

    // endregion

    // region Thumbnail

    /**
     * Thumbnail Api public super API call with no parameters and no preference
     */
    public void loadThumbnail() {
        // Passes 0 for both sizes, so createThumbnail adds no size extra, and 2 for gravity with
        // zero offsets.
        this.createThumbnail(null, 0, 0, 2, 0, 0);
    }

    /**
     * Thumbnail Api public super API call with no parameters and preference
     */
    public void loadThumbnail(Preference preference) {
        this.createThumbnail(preference, 0, 0, 2, 0, 0);
    }

    /**
     * Thumbnail Api public super API call with Max width & Max height and no preference
     */
    public void loadThumbnail(int maxWidth, int maxHeight) {
        this.createThumbnail(null, maxWidth, maxHeight, 2, 0, 0);
    }

    /**
     * Thumbnail Api public super API call with Max width & Max height  and with preference
     */
    public void loadThumbnail(Preference preference, int maxWidth, int maxHeight) {
        this.createThumbnail(preference, maxWidth, maxHeight, 2, 0, 0);
    }

    /**
     * Thumbnail Api public super API call with Max width & Max height and
     * thumbnail preference and image positioning parameters
     */
    public void loadThumbnail(Preference preference, int maxWidth, int maxHeight, int gravity, int left , int top) {
        this.createThumbnail(preference, maxWidth, maxHeight, gravity, left, top);
    }

    /**
     * Thumbnail Api public super API call with Max width & Max height and no preference
     * but with image position parameters
     */
    public void loadThumbnail(int maxWidth, int maxHeight, int gravity, int left , int top) {
        this.createThumbnail(null, maxWidth, maxHeight, gravity, left, top);
    }

    /**
     * Thumbnail Api public super API call with no parameters and with preference
     * and image position parameters
     */
    public void loadThumbnail(Preference preference,int gravity, int left , int top) {
        this.createThumbnail(preference, 0, 0, gravity, left, top);
    }

    /**
     * Thumbnail Api public super API call with no parameters and no preference
     * but with image position parameters
     */
    public void loadThumbnail(int gravity, int left , int top) {
        this.createThumbnail(null, 0, 0, gravity, left, top);
    }

    /**
     * Stores the layout values first, then runs the duplicate check. For example, calling twice
     * for placement "A" before any callback: the first call records "A" and sets mReqThumbnail;
     * the second call throws LastIdError, which onThumbnailError reports without touching the busy
     * flag or the running count. A different placement id only updates the last id, and
     * initializeRequest then rejects the call if the factory is busy.
     */
    @Override
    public boolean createThumbnail(Preference preference, int maxWidth, int maxHeight, int gravity, int left , int top) {
        this.mMaxWidth = maxWidth;
        this.mMaxHeight = maxHeight;
        this.mLeftRight = left;
        this.mTopBottom = top;
        this.mGravity = gravity;
        try {
            if (this.mLastPlacementIdThumbnail.equals(this.mPlacementId)) {
                if (this.mReqThumbnail) throw new LastIdError();
            } else {
                this.mLastPlacementIdThumbnail = this.mPlacementId;
            }
            this.mReqThumbnail = true;

            mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createThumbnail", mPreference);

            // The size is logged only when both values are non-zero, so the default 0 by 0 call
            // leaves the debug event without a frame.
            if (maxWidth != 0 && maxHeight != 0) {
                addEventExtra(maxWidth, maxHeight);
            }
            // The count goes up only when some adapter accepted the request, matching the single
            // decrement in onDidLoad or onDidFail. With no adapter, the event ends with "-1" and
            // NoAdError is raised to the error path below.
            boolean createResult = reCreateThumbnail();
            if (createResult) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = createResult;

            if (!createResult) throw new NoAdError();

            return createResult;
        } catch (AdError error) {
            onThumbnailError(error);
        }
        return false;
    }

    /*
    thumbnail callbacks
     */

    @Override
    public void thumbnailDidLoad() {
        // The pending flag is cleared on the calling thread right away, while the bookkeeping and
        // the listener call run later on the main thread.
        this.mReqThumbnail = false;
        mHandler.post(() -> {
            onDidLoad();
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidLoad();
            }
        });
    }

    @Override
    public void thumbnailDidFail(Exception exception) {
        // Closes the timing of the failed server and moves on to the next priority. The publisher
        // hears about the failure only when no adapter is left, as TimeOutError for a
        // TimeoutException and NoAdError otherwise.
        this.mReqThumbnail = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);
                if (!reCreateThumbnail()) {
                    onDidFail();
                    if (mThumbnailListener != null) {
                        loadEndWithException(exception);
                        if (exception instanceof TimeoutException) {
                            mThumbnailListener.thumbnailDidFail(new TimeOutError());
                        } else {
                            mThumbnailListener.thumbnailDidFail(new NoAdError());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void thumbnailDidClosed() {
        mHandler.post(() -> {
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidClosed();
            }
        });
    }

    @Override
    public void thumbnailDidDisplayed() {}

    @Override
    public void thumbnailDidClicked() {}

    /*
    private methods
     */
    private boolean reCreateThumbnail() {
        // Walks the placement's ad servers in priority order. selectNextAdapter releases the
        // previous adapter and moves one priority up. For example, if the adapter at
        // PRIORITY_START + 1 returns false and the one at PRIORITY_START + 2 returns true, the
        // method returns true with mCurrentAdapterPriority at PRIORITY_START + 2; if both return
        // false, the next lookup finds nothing, the priority is reset and the result is false.
        boolean result = false;

        //Iterate over all adpaters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeThumbnail = AdsType.AdsTypeThumbnail;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeThumbnail);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }

            this.mCurrentAdapter.setRequestType(adsTypeThumbnail);
            this.mCurrentAdapter.setThumbnailListener(this);
            this.mCurrentAdapter.setClickListener(this);

            // The global debug flag or the placement's debug flag turns on debug mode for the
            // adapter.
            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createThumbnail(mPreference, mMaxWidth, mMaxHeight, mGravity, mLeftRight, mTopBottom);
        } while (!result);

        return result;
    }

    /**
     * Error path for failures raised before or instead of an adapter load; onDidFail(AdError)
     * skips the bookkeeping for busy and duplicate-id errors.
     */
    private void onThumbnailError(final AdError error) {
        this.mReqThumbnail = false;
        mHandler.post(() -> {
            onDidFail(error);
            if (mThumbnailListener != null) {
                mThumbnailListener.thumbnailDidFail(error);
            }
        });
    }

    // endregion

    // region Banners

    /**
     * Public super API call with no param
     */
    public void loadBanner() {
        this.createBanner(null, null);
    }

    /**
     * Public super API call with frame only
     */
    public void loadBanner(Frame frame) {
        this.createBanner(frame, null);
    }

    /**
     * Public super API call with preference only
     */
    public void loadBanner(Preference preference) {
        this.createBanner(null, preference);
    }

    /**
     * Public super API call with frame and preference
     */
    public void loadBanner(Frame frame, Preference preference) {
        this.createBanner(frame, preference);
    }


    /**
     * The status is kept even without a container, so a RefreshableAdView built later in
     * bannerDidLoad or infeedDidLoad starts with it.
     */
    public void toggleRefresh(boolean status) {
        if (this.mContainerView != null){
            this.mContainerView.setRefreshStatus(status);
        }
        this.mIsBannerRefreshEnabled = status;
    }

    /**
     * Same flow as createThumbnail. resolveFrame supplies the frame when none is given, and its
     * width and height are logged for debug before the adapter walk.
     */
    @Deprecated
    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        try {
            if (this.mLastPlacementIdBanner.equals(this.mPlacementId)) {
                if (this.mReqBanner) throw new LastIdError();
            } else {
                this.mLastPlacementIdBanner = this.mPlacementId;
            }
            this.mReqBanner = true;

            mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);
            mFrame = AdsHelper.resolveFrame(frame, mContext);
            initializeRequest("createBanner", mPreference);

            addEventExtra(mFrame.getWidth(), mFrame.getHeight());
            boolean createResult = reCreateBanner(mFrame, mPreference);
            if (createResult) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = createResult;

            if (!createResult) throw new NoAdError();

            return createResult;
        } catch (AdError error) {
            onBannerError(error);
        }
        return false;
    }

    /*
    banners callbacks
     */

    @Override
    public void bannerDidLoad(View view, int realChoiceHeightDP) {
        // When container mode is on, the adapter's view is wrapped in a RefreshableAdView sized
        // from the frame width and the returned height, both given in dp and converted to pixels.
        // The container gets this factory as its click and refresh listener, so its events are
        // re-posted through onAdClicked and the refresh callbacks. The container is built only
        // when a banner listener is set.
        this.mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();

                if (mBannerListener != null) {
                    if (AdsFactory.this.mRequestContainer) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                (int) SDKUtils.convertDpToPixel(mFrame.getWidth(), mContext),
                                (int) SDKUtils.convertDpToPixel(realChoiceHeightDP, mContext));
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        AdsFactory.this.mContainerView = new RefreshableAdView(mContext, mFrame, AdsFactory.this.mPreference,
                                mPlacementId, mRefreshRate, AdsFactory.this.mCurrentAdapter, view, AdsFactory.this);
                        AdsFactory.this.mContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                        AdsFactory.this.mContainerView.setLayoutParams(layoutParams);
                        AdsFactory.this.mContainerView.setGravity(Gravity.CENTER);
                        AdsFactory.this.mContainerView.setClickListener(AdsFactory.this);
                        AdsFactory.this.mContainerView.setRefreshListener(AdsFactory.this);
                        mBannerListener.bannerDidLoad(AdsFactory.this.mContainerView, realChoiceHeightDP);
                    } else {
                        mBannerListener.bannerDidLoad(view, realChoiceHeightDP);
                    }
                }
            }
        });
    }

    /**
     * Retries with the next priority on the main thread; only when the walk ends without an
     * adapter does it close the request and report TimeOutError or NoAdError, carrying the
     * adapter's message.
     */
    @Override
    public void bannerDidFail(Exception exception) {
        this.mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);
                boolean createResult = reCreateBanner(mFrame, mPreference);
                if (!createResult) {
                    onDidFail();
                    if (mBannerListener != null) {
                        loadEndWithException(exception);
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError(exception.getMessage());
                        } else {
                            error = new NoAdError(exception.getMessage());
                        }
                        mBannerListener.bannerDidFail(error);
                    }
                }
            }
        });
    }

    /**
     * Clears the pending flag like a completed request and forwards the new frame to the listener.
     */
    @Override
    public void bannerResize(final Frame frame) {
        this.mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBannerListener != null) mBannerListener.bannerResize(frame);
            }
        });
    }

    /*
    private methods
     */

    private boolean reCreateBanner(Frame frame, Preference preference) {
        // Same priority walk as reCreateThumbnail, for banners. The frame and preference passed in
        // are the stored mFrame and mPreference, so retries reuse the original request.
        boolean result = false;

        //Iterate over all adpaters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeBanner = AdsType.AdsTypeBanner;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeBanner);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }

            this.mCurrentAdapter.setRequestType(adsTypeBanner);
            this.mCurrentAdapter.setBannerListener(this);
            this.mCurrentAdapter.setClickListener(this);

            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createBanner(frame, preference);
        } while (!result);

        return result;
    }

    /**
     * Reports errors raised before the adapter walk or by the adapter walk finding nothing.
     */
    private void onBannerError(final AdError error) {
        this.mReqBanner = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail(error);
                if (mBannerListener != null) {
                    mBannerListener.bannerDidFail(error);
                }
            }
        });
    }

    // endregion

    // region Interstitial

    /**
     * Public super API call with auto display interstitial by default
     */
    public void loadInterstitial() {
        this.createInterstitial(null, true);
    }

    /**
     * Public super API call with or without auto display interstitial
     */
    public void loadInterstitial(boolean autoDisplay) {
        this.createInterstitial(null, autoDisplay);
    }

    /**
     * Public super API call with preference and auto display interstitial by default
     */
    public void loadInterstitial(Preference preference) {
        this.createInterstitial(preference, true);
    }

    /**
     * Public super API call with preference and auto display interstitial
     */
    public void loadInterstitial(Preference preference, boolean autoDisplay) {
        this.createInterstitial(preference, autoDisplay);
    }

    /**
     * mFailInter is reset so that a load from this request is not ignored because of an earlier
     * failure. The placement timeout starts before the walk and is stopped when no adapter accepts
     * the request. With auto display, the showing flag is set at request time, so releaseMemory
     * during loading keeps the adapter.
     */
    @Deprecated
    @Override
    public boolean createInterstitial(Preference preference, boolean autoDisplay) {
        mFailInter=false;
        try {
            if (this.mLastPlacementIdInter.equals(this.mPlacementId)) {
                if (this.mReqInter) throw new LastIdError();
            } else {
                this.mLastPlacementIdInter = this.mPlacementId;
            }
            this.mReqInter = true;

            mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);
            // Unlike the other formats, the raw preference rather than the merged mPreference is
            // handed to initializeRequest; it only feeds the debug log.
            initializeRequest("createInterstitial", preference);

            this.mAutoDisplay = autoDisplay;

            addEventExtra(autoDisplay);
            startPlacementTimeout();
            boolean createResult = reCreateInterstitial(this.mPreference, this.mAutoDisplay);

            mBusy = createResult;

            if (!createResult) {
                stopPlacementTimeout();
                eventEnd("-1");
                throw new NoAdError();
            }

            if (this.mAutoDisplay) {
                this.mCurrentFactoryIsShowingInterstitial = true;
            }
            sNumberOfRunningFactory++;
            return createResult;
        } catch (AdError error) {
            onInterstitialError(error);
        }
        return false;
    }

    /*
    interstitial display api
     */

    @Override
    public boolean displayInterstitial() {
        // An interstitial can be displayed once per load: a successful display marks the adapter
        // consumed, and any later call returns false until a new request replaces the adapter.
        // Manual displays set the showing flag here, because createInterstitial sets it only with
        // auto display.
        if (mCurrentAdapter != null) {
            if (!this.mCurrentAdapter.isInterstitialConsumed()) {
                boolean displayResult = mCurrentAdapter.displayInterstitial();

                if (displayResult) {
                    if (!mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = true;
                    }
                    this.mCurrentAdapter.interstitialConsumed();
                } else {
                    DebugLog.d(TAG, "Display Interstitial failed");
                }

                return displayResult;
            } else {
                DebugLog.d(TAG, "Interstitial consumed");
                return false;
            }
        }

        DebugLog.d(TAG, "You must do an interstitial request");
        return false;
    }

    @Override
    public boolean showThumbnail(final Activity toDisplayActivity) {
        // Delegates to the current adapter; false when no thumbnail request created one or the
        // adapter could not show.
        if (mCurrentAdapter != null) {
            boolean displayResult = mCurrentAdapter.showThumbnail(toDisplayActivity);

            if (displayResult) {
                return true;
            } else {
                DebugLog.d(TAG, "Display thumbnail failed");
                return false;
            }
        }

        DebugLog.d(TAG, "You must do an thumbnail request");
        return false;
    }

    /*
    Ad readiness apis
     */

    @Override
    public boolean isThumbnailReady() {
        // False when no adapter exists; otherwise the adapter decides.
        if (mCurrentAdapter != null) {
            return this.mCurrentAdapter.isThumbnailReady();
        }
        return false;
    }

    @Override
    public boolean isInterstitialReady() {
        // A consumed interstitial counts as not ready even if the adapter still holds it.
        if (mCurrentAdapter != null) {
            if (!this.mCurrentAdapter.isInterstitialConsumed()) {
                return this.mCurrentAdapter.isInterstitialReady();
            } else {
                return false;
            }
        }
        return false;
    }

    /*
    interstitial callbacks
     */

    @Override
    public void interstitialDidLoad() {
        // Loads that arrive after the request has finally failed are dropped. Otherwise the
        // placement timeout is stopped before the load is reported.
        this.mReqInter = false;
        if (!mFailInter) {
            stopPlacementTimeout();
            mHandler.post(() -> {
                onDidLoad();

                // With auto display, the interstitial is shown right away. A display that fails is
                // reported as NotShownInterstitialError after the load callback. Without
                // auto display, the placement is recorded as created but not shown.
                boolean displayFailed = false;
                if (this.mAutoDisplay) {
                    displayFailed = !displayInterstitial();
                } else {
                    this.mDidCreateInter = this.mPlacementId;
                }

                if (mInterstitialListener != null) {
                    mInterstitialListener.interstitialDidLoad();
                }
                if (displayFailed) {
                    onDidFailInterstitial();
                }
            });
        }
    }

    @Override
    public void interstitialDidFail(Exception exception) {
        // An AdExpiredError is forwarded straight to the listener with no retry and no change to
        // the pending flag, busy flag or running count. Other failures retry the next priority,
        // and only an empty walk stops the timeout, sets mFailInter, closes the request and
        // reports TimeOutError or NoAdError.
        if (exception instanceof AdExpiredError) {
            setInterGlobalFail(exception);
        } else {
            this.mReqInter = false;
            mHandler.post(() -> {
                stackEnd(exception);

                boolean createResult = reCreateInterstitial(mPreference, mAutoDisplay);
                if (!createResult) {
                    stopPlacementTimeout();
                    mFailInter=true;
                    loadEndWithException(exception);
                    onDidFail();

                    // The showing flag was set at request time for auto display, so it is cleared
                    // here to let releaseCallbacks free the adapter.
                    if (mAutoDisplay) {
                        mCurrentFactoryIsShowingInterstitial = false;
                    }

                    if (mInterstitialListener != null) {
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError(exception.getMessage());
                        } else {
                            error = new NoAdError(exception.getMessage());
                        }
                        setInterGlobalFail(error);
                    }
                }
            });
        }
    }

    @Override
    public void interstitialDisappear() {
        // The interstitial has closed, so clearing the flag lets a later releaseMemory release the
        // adapter and the pending posts.
        mHandler.post(() -> {
            mCurrentFactoryIsShowingInterstitial = false;
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDisappear();
            }
        });
    }

    @Override
    public void interstitialDidShown() {
        mHandler.post(() -> {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidShown();
            }
        });
    }

    /*
    private functions
     */

    private boolean reCreateInterstitial(Preference preference, boolean autoDisplay) {
        // Same priority walk as the other formats; each interstitial adapter is also registered
        // with the placement timeout controller, when one is set, before its load starts.
        boolean result = false;

        //Iterate over all adapters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeInterstitial = AdsType.AdsTypeInterstitial;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeInterstitial);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }
            setPlacementTimeoutListener(this.mCurrentAdapter);
            this.mCurrentAdapter.setRequestType(adsTypeInterstitial);
            this.mCurrentAdapter.setInterstitialListener(this);
            this.mCurrentAdapter.setClickListener(this);

            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createInterstitial(preference, autoDisplay);
        } while (!result);

        return result;
    }

    /**
     * mFailInter is set at once, outside the post, so a load callback racing with this error is
     * ignored.
     */
    private void onInterstitialError(final AdError error) {
        this.mReqInter = false;
        this.mFailInter=true;

        mHandler.post(() -> {
            onDidFail(error);
            setInterGlobalFail(error);
        });
    }

    /**
     * Used when an auto display fails after a load and when the global timeout fires for an
     * interstitial; it closes the request and reports NotShownInterstitialError.
     */
    private void onDidFailInterstitial(){
        mFailInter=true;
        onDidFail();
        mCurrentFactoryIsShowingInterstitial = false;
        setInterGlobalFail(new NotShownInterstitialError());
    }

    /**
     * Every interstitial failure reaches the publisher through this method, whether it came from
     * an adapter, a pre-request error or a display failure.
     */
    private void setInterGlobalFail(Exception e){
        if (mInterstitialListener != null) {
            mInterstitialListener.interstitialDidFail(e);
        }
    }

    /**
     * Reports a load without running a request: the pending flag is cleared and the placement is
     * recorded, while the busy flag and the running count are left as they are.
     */
    private void interstitialAlreadyLoaded() {
        this.mReqInter = false;
        this.mDidCreateInter = this.mPlacementId;

        mHandler.post(() -> {
            if (mInterstitialListener != null) {
                mInterstitialListener.interstitialDidLoad();
            }
        });
    }

    // endregion

    // region Rewarded video

    /**
     * Public rewarded video super API call
     */
    public void loadRewardedVideo(Preference preference) {
        // Same duplicate check as the other formats, followed by two registry checks. If
        // FactoryRegistry already holds a loaded rewarded video for this context and placement,
        // the load is reported at once without a request. If the registry is disabled, which
        // happens while a rewarded video is on screen (see onRewardedVideoAppeared), the request
        // fails with AlreadyShownRewardedError.
        try {
            if (this.mLastPlacementIdVideo.equals(this.mPlacementId)) {
                if (this.mReqVideo) throw new LastIdError();
            } else {
                this.mLastPlacementIdVideo = this.mPlacementId;
            }
            this.mReqVideo = true;

            {
                if (FactoryRegistry.getInstance().matches(mContext, mPlacementId)) {
                    rewardedVideolAlreadyLoaded();
                    return;
                }

                if (!FactoryRegistry.getInstance().isEnabled()) {
                    throw new AlreadyShownRewardedError();
                }

                mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);

                // The raw preference goes to initializeRequest for the debug log; the adapters
                // receive the merged mPreference.
                initializeRequest("createRewardedVideo", preference);

                // The placement timeout covers the whole adapter walk and is stopped when no
                // adapter accepts the request.
                startPlacementTimeout();
                boolean createResult = reCreateRewardedVideo(mPreference);
                if (createResult) {
                    sNumberOfRunningFactory++;
                } else {
                    stopPlacementTimeout();
                    eventEnd("-1");
                }
                mBusy = createResult;

                if (!createResult) {
                    throw new NoAdError();
                }
            }
        } catch (AdError error) {
            onRewardedVideoError(error);
        }
    }

    @Override
    public boolean showRewardedVideo() {
        // The loaded ad may belong to another factory instance registered for the same context and
        // placement. The publisher listener of this factory is moved to that factory, so the show
        // callbacks reach it. The registry is reset before showing, so a second show call returns
        // false until another load registers.
        if (FactoryRegistry.getInstance().matches(mContext, mPlacementId)) {
            AdsFactory factory = FactoryRegistry.getInstance().getFactory();
            FactoryRegistry.getInstance().reset();
            if (factory != null && factory.mCurrentAdapter != null) {
                factory.setRewardedVideoListener(mRewardedVideoListener);
                return factory.mCurrentAdapter.showRewardedVideo();
            }
        }
        return false;
    }

    /*
    rewarded video callbacks
     */

    @Override
    public void onRewardedVideoLoaded() {
        // The timeout is stopped at once. The registration happens on the main thread, so later
        // load, show and ready calls on any factory with the same context and placement find this
        // factory.
        stopPlacementTimeout();
        this.mReqVideo = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                FactoryRegistry.getInstance().register(mContext, AdsFactory.this, mPlacementId);

                onDidLoad();
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoLoaded();
                }
            }
        });
    }

    @Override
    public void onRewardedVideoClicked() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoClicked();
            }
        });
    }

    @Override
    public void onRewardedVideoClosed() {
        // Re-enables the registry, so new rewarded requests are accepted again after the video
        // closes.
        FactoryRegistry.getInstance().setEnabled(true);

        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoClosed();
            }
        });
    }

    @Override
    public void onRewardedVideoAppeared() {
        // Disables the registry while the video is on screen; loadRewardedVideo rejects requests
        // with AlreadyShownRewardedError until onRewardedVideoClosed.
        FactoryRegistry.getInstance().setEnabled(false);

        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onRewardedVideoAppeared();
            }
        });
    }

    @Override
    public void onUserRewardEarned(VideoReward videoReward) {
        mHandler.post(() -> {
            if (mRewardedVideoListener != null) {
                mRewardedVideoListener.onUserRewardEarned(videoReward);
            }
        });
    }

    @Override
    public void onRewardedVideoError(Exception exception) {
        // Adapter failures arrive here as plain exceptions and retry the next priority. Only an
        // empty walk stops the timeout, closes the request and reports TimeOutError or NoAdError.
        this.mReqVideo = false;
        mHandler.post(() -> {
            stackEnd(exception);

            boolean createResult = reCreateRewardedVideo(mPreference);
            if (!createResult) {
                stopPlacementTimeout();
                onDidFail();
                loadEndWithException(exception);

                if (mRewardedVideoListener != null) {
                    AdError error;
                    if (exception instanceof TimeoutException) {
                        error = new TimeOutError(exception.getMessage());
                    } else {
                        error = new NoAdError(exception.getMessage());
                    }
                    mRewardedVideoListener.onRewardedVideoError(error);
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoReady() {
        // Readiness is asked of the registered factory's adapter rather than this factory's own,
        // matching showRewardedVideo.
        if (FactoryRegistry.getInstance().matches(mContext, mPlacementId)) {
            AdsFactory factory = FactoryRegistry.getInstance().getFactory();
            if (factory != null && factory.mCurrentAdapter != null) {
                return factory.mCurrentAdapter.isRewardedVideoReady();
            }
        }
        return false;
    }

    /*
    private functions
     */

    private boolean reCreateRewardedVideo(Preference preference) {
        // Same priority walk, with each adapter registered with the placement timeout controller.
        // No click listener is set here; rewarded clicks arrive through onRewardedVideoClicked.
        boolean result = false;

        //Iterate over all adapters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeVideo = AdsType.AdsTypeVideo;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeVideo);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }

            setPlacementTimeoutListener(this.mCurrentAdapter);
            this.mCurrentAdapter.setRequestType(adsTypeVideo);
            this.mCurrentAdapter.setRewardedVideoListener(this);

            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createRewardedVideo(preference);
        } while (!result);

        return result;
    }

    /**
     * Overload for AdError values. Java picks this one whenever the argument's static type is
     * AdError, as in initTimeOutTaskFailType, so those errors are reported without the retry that
     * the Exception overload performs.
     */
    private void onRewardedVideoError(final AdError error) {
        this.mReqVideo = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail(error);
                if (mRewardedVideoListener != null) {
                    mRewardedVideoListener.onRewardedVideoError(error);
                }
            }
        });
    }

    /**
     * Reports the load of an already registered rewarded video. Only the pending flag changes; the
     * busy flag and the running count are not touched, because no request started.
     */
    private void rewardedVideolAlreadyLoaded() {
        this.mReqVideo = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoListener != null) mRewardedVideoListener.onRewardedVideoLoaded();
            }
        });
    }

    // endregion

    // region Native

    /**
     * Public super API call with no param for native object
     */
    public void loadNative() {
        this.createNative(null, false);
    }

    /**
     * Public super API call with preference only for native object
     */
    public void loadNative(Preference preference) {
        this.createNative(preference, false);
    }

    /**
     * Public super API call with no param for native object without cover image
     */
    public void loadNativeWithOutCover() {
        this.createNative(null, true);
    }

    /**
     * Public super API call with preference only for native object without cover image
     */
    public void loadNativeWithOutCover(Preference preference) {
        this.createNative(preference, true);
    }

    /**
     * Load native object for the specified setting on the publisher portal through a single ad
     * request.
     *
     */
    @Deprecated
    @Override
    public boolean createNative(Preference preference, boolean withOutCover) {
        // Same flow as the other formats. The cover choice is stored for retries, and the caller's
        // ad choice position is copied onto the merged preference after the merge.
        try {
            if (this.mLastPlacementIdNative.equals(this.mPlacementId)) {
                if (this.mReqNative) throw new LastIdError();
            } else {
                this.mLastPlacementIdNative = this.mPlacementId;
            }
            this.mReqNative = true;

            this.mWithOutCover = withOutCover;

            this.mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);
            if (preference != null) {
                this.mPreference.setAdChoicePosition(preference.getAdChoicePosition());
            }

            initializeRequest("createNative", this.mPreference);

            boolean createResult = reCreateNative(this.mPreference, this.mWithOutCover);
            if (createResult) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = createResult;

            if (!createResult) throw new NoAdError();

            return createResult;
        } catch (AdError error) {
            onNativeError(error);
        }
        return false;
    }

    /*
    Native callbacks
     */

    @Override
    public void nativeObjectDidLoad(final NativeObject nativeObject) {
        // Clears the pending flag, then posts the bookkeeping and the native object to the
        // listener.
        this.mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidLoad(nativeObject);
                }
            }
        });
    }

    @Override
    public void nativeObjectDidFail(Exception exception) {
        // Retries the next priority with the stored preference and cover choice; an empty walk
        // closes the request and reports TimeOutError or NoAdError with the adapter's message.
        this.mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);

                boolean createResult = reCreateNative(mPreference, mWithOutCover);
                if (!createResult) {
                    loadEndWithException(exception);
                    onDidFail();
                    if (mNativeListener != null) {
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError(exception.getMessage());
                        } else {
                            error = new NoAdError(exception.getMessage());
                        }
                        mNativeListener.nativeObjectDidFail(error);
                    }
                }
            }
        });

    }

    // endregion

    // region Collection

    /**
     * Public super API call with number of item to see
     */
    public void loadNativeCollection(int amountOfCollectionItems) {
        this.createNativeCollection(amountOfCollectionItems, null, false);
    }

    /**
     * Public super API call without cover item been  number of item to see
     */
    public void loadNativeCollectionWithOutCover(int amountOfCollectionItems) {
        this.createNativeCollection(amountOfCollectionItems, null, true);
    }

    /**
     * Public super API call without cover and number of item to see
     */
    public void loadNativeCollectionWithOutCover(int amountOfCollectionItems, Preference preference) {
        this.createNativeCollection(amountOfCollectionItems, preference, true);
    }

    /**
     * Public super API call  given number of item to see with preference key value pair
     */
    public void loadNativeCollection(int amountOfCollectionItems, Preference preference) {
        this.createNativeCollection(amountOfCollectionItems, preference, false);
    }

    /**
     * Public super API call  given number of item to see with preference key value pair
     */
    @Deprecated
    @Override
    public boolean createNativeCollection(int amountOfCollectionItems, Preference preference, boolean withOutCover) {
        // Bypasses the duplicate-id flags, initializeRequest and the adapter walk: it checks SDK
        // state, busy state and placement, then hands the whole load to a
        // NativeAdCollectionLoader. There is no connectivity or capping check on this path. The
        // timeout is passed divided by 1000, so a mTimeOut of 5000 becomes 5.
        try {
            if (!MobileAds.isInitialized()) {
                throw new SDKUninitializedError();
            }

            if (mBusy || this.mPlacementId == null) {
                if (MobileAds.isInitialized()) {

                    if (this.mPlacementId == null) {
                        throw new WrongPlacementIdError();
                    } else {
                        throw new BusyFactoryError();
                    }
                } else {
                    throw new SDKUninitializedError();
                }
            }

            // A previous loader is released before it is replaced, so only one collection loader
            // exists per factory.
            releaseCollection();

            this.mCollectionAdapter = new NativeAdCollectionLoader(mContext, amountOfCollectionItems,
                    mPlacementId, mTimeOut / 1000, preference, withOutCover);
            this.mCollectionAdapter.setNativeCollectionListener(this);
            this.mCollectionAdapter.setClickListener(this);

            // As with the other formats, the count goes up and the busy flag is set only when the
            // loader accepted the request.
            boolean loadResult = mCollectionAdapter.loadNativeAd();
            if (loadResult) sNumberOfRunningFactory++;
            mBusy = loadResult;

            return loadResult;
        } catch (AdError error) {
            onNativeCollectionError(error);
        }
        return false;
    }

    /*
    collection callbacks
     */

    @Override
    public void nativeAdCollectionDidLoad(final ArrayList<NativeObject> ad) {
        // onDidLoad clears the busy flag and lowers the running count before the list reaches the
        // listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidLoad(ad);
                }
            }
        });
    }

    @Override
    public void nativeAdCollectionDidFail(final Exception exception) {
        // A TimeoutException becomes TimeOutError; any other exception is cast to AdError, so the
        // loader must report AdError instances or timeouts.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail();
                if (mNativeCollectionListener != null) {
                    AdError error;
                    if (exception instanceof TimeoutException) {
                        error = new TimeOutError();
                    } else {
                        error = (AdError) exception;
                    }
                    mNativeCollectionListener.nativeAdCollectionDidFail(error);
                }
            }
        });
    }

    /*
    private functions
     */

    private boolean reCreateNative(Preference preference, boolean withOutCover) {
        // Same priority walk. For native requests, selectNextAdapter does not release the previous
        // adapter, so a native object from an earlier attempt keeps its adapter.
        this.mWithOutCover = withOutCover;
        boolean result = false;

        //Iterate over all adpaters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeNative = AdsType.AdsTypeNative;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeNative);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }

            this.mCurrentAdapter.setRequestType(adsTypeNative);
            this.mCurrentAdapter.setNativeListener(this);
            this.mCurrentAdapter.setClickListener(this);

            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createNative(preference, withOutCover);
        } while (!result);

        return result;
    }

    /**
     * Reports pre-request and empty-walk native errors; busy and duplicate-id errors leave the
     * running request's bookkeeping alone.
     */
    private void onNativeError(final AdError error) {
        this.mReqNative = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail(error);
                if (mNativeListener != null) {
                    mNativeListener.nativeObjectDidFail(error);
                }
            }
        });
    }

    /**
     * Collection errors raised before the loader started; the collection flow has no pending flag
     * to clear.
     */
    private void onNativeCollectionError(final AdError error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail(error);
                if (mNativeCollectionListener != null) {
                    mNativeCollectionListener.nativeAdCollectionDidFail(error);
                }
            }
        });
    }

    /**
     * Lets the loader free its resources and drops the reference, so a new createNativeCollection
     * or releaseMemory starts clean.
     */
    private void releaseCollection() {
        if (this.mCollectionAdapter != null) {
            this.mCollectionAdapter.releaseMemory();
            this.mCollectionAdapter = null;
        }
    }

    // endregion

    // region Infeed

    /**
     * Public super API call with no param for infeed object
     */
    public void loadInfeed() {
        this.createInfeed(null, null);
    }

    /**
     * Public super API call with InfeedFrame only for infeed object
     */
    public void loadInfeed(InfeedFrame frame) {
        this.createInfeed(frame, null);
    }

    /**
     * Public super API call with preference only for infeed object
     */
    public void loadInfeed(Preference preference) {
        this.createInfeed(null, preference);
    }

    /**
     * Public super API call with InfeedFrame and preference for infeed object
     */
    public void loadInfeed(InfeedFrame frame, Preference preference) {
        this.createInfeed(frame, preference);
    }

    @Deprecated
    @Override
    public boolean createInfeed(InfeedFrame frame, Preference preference) {
        // Without a frame, a 320-wide InfeedFrame is used. The size is logged before any
        // conversion, and a plain Frame is then replaced by an InfeedFrame of the same width,
        // because reCreateInfeed takes an InfeedFrame.
        try {
            if (this.mLastPlacementIdInfeed.equals(this.mPlacementId)) {
                if (this.mReqInfeed) throw new LastIdError();
            } else {
                this.mLastPlacementIdInfeed = this.mPlacementId;
            }
            this.mReqInfeed = true;

            mPreference = AdsHelper.mergePreference(preference, this.mKeyWords, mAdSharedPreferences, mContext);
            initializeRequest("createInfeed", preference);

            if (frame == null) {
                this.mFrame = new InfeedFrame(320);
            } else {
                this.mFrame = frame;
            }
            addEventExtra(this.mFrame.getWidth(), this.mFrame.getHeight());

            if (!(this.mFrame instanceof InfeedFrame)) {
                this.mFrame = new InfeedFrame(this.mFrame.getWidth());
            }

            boolean createResult = reCreateInfeed((InfeedFrame) this.mFrame, this.mPreference);
            if (createResult) {
                sNumberOfRunningFactory++;
            } else {
                eventEnd("-1");
            }
            mBusy = createResult;

            if (!createResult) throw new NoAdError();

            return createResult;
        } catch (AdError error) {
            onInfeedError(error);
        }
        return false;
    }

    /*
    infeed callbacks
     */

    @Override
    public void infeedDidLoad(View view, int realChoiceHeightDP) {
        // Same wrapping as bannerDidLoad, except that the RefreshableAdView is built without the
        // factory as a constructor argument; click and refresh listeners are still set on it.
        // Nothing is built or reported when no infeed listener is set.
        this.mReqInfeed = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidLoad();

                final AdsFactory factory = AdsFactory.this;

                if (factory.mInfeedListener == null) {
                    return;
                }

                if (AdsFactory.this.mRequestContainer) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            (int) SDKUtils.convertDpToPixel(mFrame.getWidth(), mContext),
                            (int) SDKUtils.convertDpToPixel(realChoiceHeightDP, mContext));
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    AdsFactory.this.mContainerView = new RefreshableAdView(mContext, mFrame, AdsFactory.this.mPreference,
                            mPlacementId, mRefreshRate, AdsFactory.this.mCurrentAdapter, view);
                    AdsFactory.this.mContainerView.setRefreshStatus(mIsBannerRefreshEnabled);
                    AdsFactory.this.mContainerView.setLayoutParams(layoutParams);
                    AdsFactory.this.mContainerView.setGravity(Gravity.CENTER);
                    AdsFactory.this.mContainerView.setClickListener(AdsFactory.this);
                    AdsFactory.this.mContainerView.setRefreshListener(AdsFactory.this);
                    factory.mInfeedListener.infeedDidLoad(AdsFactory.this.mContainerView, realChoiceHeightDP);
                } else {
                    factory.mInfeedListener.infeedDidLoad(view, realChoiceHeightDP);
                }

            }
        });
    }

    @Override
    public void infeedDidFail(Exception exception) {
        // mFrame is converted again before the retry, because it may still hold a plain Frame; an
        // empty walk reports TimeOutError or NoAdError without the adapter's message.
        this.mReqInfeed = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stackEnd(exception);

                if (!(mFrame instanceof InfeedFrame)) {
                    mFrame = new InfeedFrame(mFrame.getWidth());
                }

                boolean createResult = reCreateInfeed((InfeedFrame) mFrame, mPreference);
                if (!createResult) {
                    loadEndWithException(exception);
                    onDidFail();
                    if (mInfeedListener != null) {
                        AdError error;
                        if (exception instanceof TimeoutException) {
                            error = new TimeOutError();
                        } else {
                            error = new NoAdError();
                        }
                        mInfeedListener.infeedDidFail(error);
                    }
                }
            }
        });
    }

    /*
    private functions
     */

    private boolean reCreateInfeed(InfeedFrame frame, Preference preference) {
        // Same priority walk as the other formats, with the infeed listener and the click listener
        // set on each adapter.
        boolean result = false;

        //Iterate over all adpaters and break as soon as an adapter can display
        //an ad
        do {
            AdsType adsTypeInfeed = AdsType.AdsTypeInfeed;
            this.mCurrentAdapter = this.selectNextAdapter(adsTypeInfeed);

            //If no adapter was found, break
            if (this.mCurrentAdapter == null) {
                break;
            }

            this.mCurrentAdapter.setRequestType(adsTypeInfeed);
            this.mCurrentAdapter.setInfeedListener(this);
            this.mCurrentAdapter.setClickListener(this);

            this.mCurrentAdapter.setDebugMode(Constants.DEBUG_MODE || mIsModeDebug);

            this.loadStarted(this.mCurrentAdapter);

            //If an adapter was found and it can display the ad, break
            result = this.mCurrentAdapter.createInfeed(frame, preference);
        } while (!result);

        return result;
    }

    private void onInfeedError(final AdError error) {
        this.mReqInfeed = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onDidFail(error);
                if (mInfeedListener != null) {
                    mInfeedListener.infeedDidFail(error);
                }
            }
        });
    }

    // endregion

    // region Utils

    private void initializeRequest(String eventName, Preference preference) throws BusyFactoryError, InternetError,
            RequestCappedError, SDKUninitializedError, WrongPlacementIdError {

        // Check order: SDK initialized, then not busy with a known placement, then per-request
        // setup, then connectivity, a configured placement and capping. For example, while offline
        // the debug event ends with "5" and InternetError is thrown; a placement missing from the
        // dispatcher config ends with "2"; a capped placement ends with "3". The callers have
        // already set their pending flags, and their error paths clear them again.
        if (!MobileAds.isInitialized()) {
            throw new SDKUninitializedError();
        }

        if (mBusy || mPlacementId == null) {
            if (MobileAds.isInitialized()) {

                if (mPlacementId == null) {
                    throw new WrongPlacementIdError();
                } else {
                    throw new BusyFactoryError();
                }
            } else {
                throw new SDKUninitializedError();
            }
        }

        // The priority and the debug text are reset, and initializeEvent runs, before the network
        // and capping checks, so those checks can end a debug event that already exists.
        this.mRequestDetails = "";
        this.mCurrentAdapterPriority = Constants.PRIORITY_START;
        this.selectAdServers();
        initializeEvent(eventName, preference);

        Placement currentPlacement = DependencyProvider.INSTANCE.getDispatcherConfig().findPlacement(mPlacementId);

        if (SDKUtils.isOnline(mContext)) {

            if (currentPlacement != null) {
                // When the capping manager reports the placement as capped, the capping state is
                // sent as JSON in the error, or an empty message when it has no JSON.
                if (CappingManager.getInstance(mAdSharedPreferences).checkCapping(this.mPlacementId, currentPlacement)){
                    eventEnd("3");

                    CappingState lastCapping = CappingManager.getInstance(mAdSharedPreferences).getCapping(this.mPlacementId, currentPlacement);
                    if (lastCapping.toJson() != null) {
                        throw new RequestCappedError(lastCapping.toJson());
                    } else {
                        throw new RequestCappedError("");
                    }
                }
            } else {
                eventEnd("2");
                throw new WrongPlacementIdError();
            }
        } else {
            eventEnd("5");
            throw new InternetError();
        }
    }

    /**
     * Copies the refresh rate, keywords and debug flag from the placement config; nothing changes
     * when the placement is missing from it.
     */
    private void selectAdServers() {
        DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
        Placement currentPlacement = dependencyProvider.getDispatcherConfig().findPlacement(this.mPlacementId);
        if (currentPlacement == null) return;

        this.mRefreshRate = currentPlacement.getRefreshRate();
        this.mKeyWords = currentPlacement.getKeywords();
        this.mIsModeDebug = dependencyProvider.getDispatcherConfig().isDebug();
    }

    /**
     * Common success bookkeeping: closes the timing with a success status, ends the event with
     * "1", lowers the running count and clears the busy flag. With a placement and context, it
     * also tracks success (code 1) for the server at the current priority and, in debug mode,
     * hands the request details to ShakeDetector.
     */
    private void onDidLoad() {
        stackEnd(null);
        eventEnd("1");
        sNumberOfRunningFactory--;
        this.mBusy = false;

        if (mPlacementId == null || mContext == null) return;
        AdServer currentAdServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(this.mPlacementId, this.mCurrentAdapterPriority);
        if (currentAdServer != null) {
            AnalyticsTracker.getInstance().track(mContext,
                    mPlacementId, currentAdServer.getName(), mCurrentAdapterPriority, 1);
        }

        if (mAdSharedPreferences != null && mIsModeDebug && mPreference != null) {
            ShakeDetector.getInstance(mContext).addEvent(mPlacementId, mPreference, mRequestDetails, mFrame);
        }
    }

    /**
     * Common failure bookkeeping that ends the event, lowers the running count and clears the busy
     * flag; callers run it once per request, after the adapter walk or a pre-request error.
     */
    private void onDidFail() {
        eventEnd("1");
        sNumberOfRunningFactory--;
        this.mBusy = false;
    }

    /**
     * A busy or duplicate-id error started no request, and the request that is already running
     * keeps its count and busy flag.
     */
    private void onDidFail(AdError error) {
        if (!(error instanceof BusyFactoryError) && !(error instanceof LastIdError)) {
            onDidFail();
        }
    }

    /**
     * Records the adapter's own timeout on the current timing entry and tracks the start for the
     * server at the current priority.
     */
    private void loadStarted(final AdsAdapter adapter) {
        stackStart(String.valueOf(adapter.getTimeOut()));
        AdServer currentAdServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority);
        if (currentAdServer != null) {
            AnalyticsTracker.getInstance().track(mPlacementId, currentAdServer.getName(), mCurrentAdapterPriority);
        }
    }

    /**
     * Moves to the next priority of the placement and builds the adapter of its ad server.
     * Returns null when the placement timed out or no ad server is left.
     */
    private AdsAdapter selectNextAdapter(AdsType adsType) {
        // The previous adapter is released before the timeout check, so a timed-out walk leaves no
        // adapter behind.
        releaseCurrentAdapter(adsType);
        if (placementTimeoutController != null && placementTimeoutController.isTimedOut()) {
            return null;
        }
        // Increment first, then look up; the first call after a reset therefore looks for the
        // server at PRIORITY_START + 1.
        mCurrentAdapterPriority++;
        DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
        AdServer adServer = dependencyProvider.getDispatcherConfig().findAdServer(mPlacementId, mCurrentAdapterPriority);
        if (adServer != null) {
            initializeStack(adServer);
            currentAdServer = adServer;
            // A plain AdsAdapter is the fallback when the mediation factory throws; the failure is
            // logged as AdapterNotFoundError. If the factory returns null instead, null is
            // returned and the caller's walk ends at this priority.
            AdsAdapter adapter = new AdsAdapter(mContext);
            try {
                AdsAdapter mediationAdapter = DependencyProvider.getMediationAdapterFactory()
                        .createAdapter(adServer, mContext, mTimeoutHandler, mTimeOut);
                adapter = mediationAdapter;
                if (mediationAdapter != null) {
                    adapter.setSchain(dependencyProvider.getDispatcherConfig().getSchain());
                }
            } catch (Exception exception) {
                stackEnd(new AdapterNotFoundError(adServer.getAdapter()));
                DebugLog.d(TAG, "Adapter not found " + exception.getMessage());
            }
            return adapter;
        }
        DebugLog.d(TAG, "AdServer not found for placement: " + mPlacementId
                + "and priority: " + mCurrentAdapterPriority);
        DebugLog.d(TAG, "Current Adapter is empty");
        // No server exists at this priority, so the priority is reset for the next request and
        // null ends the caller's loop.
        mCurrentAdapterPriority = Constants.PRIORITY_START;
        return null;
    }

    /**
     * Null exceptions are skipped, so only real failures are tracked.
     */
    private void loadEndWithException(Exception exception) {
        if (exception != null) {
            catchAnalytics(exception);
        }
    }

    /**
     * Uses the priority stored on currentAdServer rather than mCurrentAdapterPriority. Timeouts
     * are tracked with code 3 and other failures with code 2; nothing is tracked before any server
     * has been selected.
     */
    private void catchAnalytics(Exception exception) {
        if (currentAdServer != null) {
            if (exception instanceof TimeoutException) {
                AnalyticsTracker.getInstance().track(mContext, mPlacementId,
                        currentAdServer.getName(), currentAdServer.getPriority(), 3);
            } else {
                AnalyticsTracker.getInstance().track(mContext, mPlacementId,
                        currentAdServer.getName(), currentAdServer.getPriority(), 2);
            }
        }
    }

    // endregion

    // region Debug

    private void initializeEvent(String request, Preference preference) {
        // Debug only. When the placement is configured, it builds the request log from the current
        // capping count and the placement's capping limit; the method line is appended to the
        // request details whenever debug mode, a placement and a context are present.
        if (mIsModeDebug && this.mPlacementId != null && this.mContext != null) {
            Placement currentPlacement = DependencyProvider.INSTANCE.getDispatcherConfig().findPlacement(this.mPlacementId);
            if (currentPlacement != null && mAdSharedPreferences != null) {
                final CappingState currentState = CappingManager.getInstance(mAdSharedPreferences).getCapping(this.mPlacementId, currentPlacement);
                int current = 0;
                if (currentState != null) {
                    current = CappingManager.getInstance(mAdSharedPreferences).getCapping(this.mPlacementId, currentPlacement).getCapping();
                }

                mEvent = new AdRequestLog(mContext, mPlacementId, request, current, currentPlacement.getCapping(), preference);
            }
            this.mRequestDetails = mRequestDetails + "method : " + request + "\n\n";
        }
    }

    /**
     * Debug only; sets the adapter timeout on the current timing entry, if one exists.
     */
    private void stackStart(String timeOut) {
        if (mIsModeDebug && mStack != null) {
            mStack.setTimeout(timeOut);
        }
    }

    /**
     * Debug only. A missing timing entry is created from the server at the current priority first.
     * It then finishes with status "1" for success, "3" for TimeoutException, "7" for
     * AdapterNotFoundError, "10" for BlockedByGDPRError and "2" otherwise; only success, timeout
     * and the fallback case add text to the request details. When no server is found, only the
     * details text is updated.
     */
    private void stackEnd(Exception exception) {
        if (!mIsModeDebug) return;
        if (mStack == null) {
            AdServer currentAdServer = DependencyProvider.INSTANCE.getDispatcherConfig().findAdServer(this.mPlacementId, mCurrentAdapterPriority);
            initializeStack(currentAdServer);
        }

        if (mStack != null) {
            if (exception == null) {
                mStack.finish("1");
                this.mRequestDetails = mRequestDetails + "success\n";
            } else if (exception instanceof TimeoutException) {
                mStack.finish("3");
                this.mRequestDetails = mRequestDetails + "fail time out\n";
            } else if (exception instanceof AdapterNotFoundError) {
                mStack.finish("7");
            } else if (exception instanceof BlockedByGDPRError) {
                mStack.finish("10");
            } else {
                mStack.finish("2");
                this.mRequestDetails = mRequestDetails + "noAd\n";
            }
        } else {
            filRequestDetails(exception);
        }

    }

    /**
     * Text-only counterpart of stackEnd, used when no timing entry could be built.
     */
    private void filRequestDetails(Exception exception) {
        if (exception == null) {
            this.mRequestDetails = mRequestDetails + "success\n";
        } else if (exception instanceof TimeoutException) {
            this.mRequestDetails = mRequestDetails + "fail time out\n";
        } else {
            this.mRequestDetails = mRequestDetails + "noAd\n";
        }
    }

    /**
     * Debug only; starts a timing entry named after the server with the current priority, attaches
     * it to the request log when one exists, and starts the server's line in the request details.
     */
    private void initializeStack(AdServer adServer) {
        if (mIsModeDebug && adServer != null) {
            mStack = AdRequestTiming.create(adServer.getName(), "" + mCurrentAdapterPriority);
            if (mEvent != null) {
                mEvent.addStackItem(mStack);
            }
            this.mRequestDetails = mRequestDetails + adServer.getName() + " - ";
        }
    }

    /**
     * Debug only; records the frame size on the request log.
     */
    private void addEventExtra(int width, int height) {
        if (mIsModeDebug && mEvent != null) {
            mEvent.setFrame(width, height);
        }
    }

    /**
     * Debug only; records the auto-display choice on the request log.
     */
    private void addEventExtra(boolean autoDisplay) {
        if (mIsModeDebug && mEvent != null) {
            mEvent.setAutoDisplay(autoDisplay);
        }
    }

    /**
     * Debug only; sets the status and starts sending the log. Each call sends the same mEvent
     * object again with the latest status.
     */
    private void eventEnd(String result) {
        if (mIsModeDebug && mEvent != null) {
            mEvent.setStatus(result);
            EventSender.getInstance().startSendTask(mEvent, mContext);
        }
    }

    /**
     * Sets the static flag read by every adapter walk, and passes the same value to
     * TrackingsHandler as its consent.
     */
    public static void setDebugModeEnabled(boolean isEnabled) {
        Constants.DEBUG_MODE = isEnabled;

        TrackingsHandler.getInstance().setConsent(Constants.DEBUG_MODE);
    }

    // endregion

    // region Getters and Setters

    public void setTimeOutGlobal(int timeOut) {
        // Values of 1000 or less are ignored; for example 500 keeps the current value, while 1500
        // replaces it.
        if (timeOut > 1000) {
            this.mTimeOutGlobal = timeOut;
        }
    }

    public boolean isBusy() {
        return mBusy;
    }

    // endregion

    // region Setters (Refractoring)

    public void setPlacementId(String placementId) {
        // The app id is derived before the new placement is stored, and the config expiry check
        // runs afterwards, so a reinitialization can use an app id derived from this placement.
        setPlacementIdAppId(placementId);
        this.mPlacementId = placementId;
        setPlacementEvent();
    }

    /**
     * If no appId is set yet, extracts it from the placementId and stores it
     */
    private void setPlacementIdAppId(String placementId) {
        // Runs only while no app id is set, and only once the SDK is initialized. The id is taken
        // from the placement id's path segment (the expected format is given in the log message)
        // and is also saved in shared preferences; an empty segment only logs an error.
        if (sAppId == null) {
            if (!MobileAds.isInitialized()) {
                Log.e(TAG, "SDK is not initialized. You must call MobileAds.initialize(...) before this operation.");
            } else {
                if (!AdsHelper.extractPathSegment(placementId).isEmpty()) {
                    sAppId = AdsHelper.extractPathSegment(placementId);
                    AdSharedPreferences sPref = new AdSharedPreferences(mContext);
                    sPref.setAppId(sAppId);
                } else
                    Log.e(TAG, "You must put you placementId in this format : /YOUR_APP_ID/PLACEMENT_ID");
            }
        }
    }

    private void setPlacementEvent() {
        // Reinitializes when the config has no parseable expiry, the current date is unavailable
        // or the config has expired, but only once an app id is known.
        Date configDate = SDKUtils.getDate(DependencyProvider.INSTANCE.getDispatcherConfig().getExpires());
        Date currentDate = SDKUtils.getCurrentDate();

        //Reinitialize if configDate is null
        // or current date is after config date
        if ((configDate == null || currentDate == null || currentDate.after(configDate))
                && sAppId != null) {
            ReInitializer.reinitialize(mContext, sAppId);
        }
    }
    // endregion
    public String getPlacementId() {
        return this.mPlacementId;
    }

    // region Release Memory

    @Override
    public void releaseMemory() {
        // Order matters: the busy request is cancelled first so that its count and showing flag
        // are settled, then the collection loader goes, then releaseCallbacks frees the adapter
        // and pending posts unless an interstitial is still showing, and finally the base class
        // releases its own state.
        releaseMemoryWhenBusy();
        releaseCollection();
        releaseCallbacks();
        currentAdServer = null;

        super.releaseMemory();
    }

    public void setInfeedMarginTopParalex(View cellView) {
        // Stores the view's on-screen y coordinate in a global constant, shared by every factory.
        int[] coordinate = new int[2];
        cellView.getLocationOnScreen(coordinate);
        Constants.MARGIN_TOP_PARALEX = coordinate[1];
    }

    /**
     * Controls whether later banner and infeed loads are wrapped in a RefreshableAdView.
     */
    void setRefreshable(boolean refreshable) {
        this.mRequestContainer = refreshable;
    }

    /**
     * Returns the host app's versionName from the package manager, or an empty string when the
     * package lookup fails.
     */
    public String getVersion() {
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Called on each step of the adapter walk. The container is destroyed only for banner and
     * infeed requests, and the adapter is kept for native requests.
     */
    private void releaseCurrentAdapter(AdsType adsType) {
        if ((adsType == AdsType.AdsTypeBanner || adsType == AdsType.AdsTypeInfeed) && mContainerView != null) {
            mContainerView.destroy();
            mContainerView = null;
        }
        if (adsType != AdsType.AdsTypeNative && mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
    }

    /**
     * Unconditional release of both the container and the adapter, used by releaseCallbacks.
     */
    private void releaseCurrentAdapter() {
        if (mContainerView != null) {
            mContainerView.destroy();
            mContainerView = null;
        }
        if (mCurrentAdapter != null) {
            mCurrentAdapter.releaseMemory();
            mCurrentAdapter = null;
        }
    }

    // endregion

    // region Timeout

    private void releaseMemoryWhenBusy() {
        // Cancels the request still in flight: clears the busy flag and lowers the running count
        // once, and in debug mode records a cancellation failure and sends the log. The showing
        // flag is cleared too, so the following releaseCallbacks releases the adapter.
        if (isBusy()) {
            mBusy = false;
            sNumberOfRunningFactory--;

            if (mIsModeDebug) {
                Exception exception = new Exception("This operation has been canceled");
                loadEndWithException(exception);
                stackEnd(exception);
                EventSender.getInstance().startSendTask(mEvent, mContext);
            }

            if (mCurrentFactoryIsShowingInterstitial) {
                mCurrentFactoryIsShowingInterstitial = false;
            }
        }
    }

    private void releaseCallbacks() {
        // Skipped while an interstitial is on screen. Otherwise it releases the adapter and drops
        // every pending post on mHandler, so queued listener callbacks never run.
        if (!mCurrentFactoryIsShowingInterstitial) {
            this.releaseCurrentAdapter();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Removes the pending runnable and nulls the handler; initTimeoutGlobal checks for a null
     * handler and schedules nothing afterwards.
     */
    private void cancelTimeoutGlobal() {
        if (mTimeoutGlobalHandler != null) {
            mTimeoutGlobalHandler.removeCallbacks(this.mTimeoutGlobalRunnable);
            mTimeoutGlobalHandler.removeCallbacksAndMessages(null);
            mTimeoutGlobalHandler = null;
            mTimeoutGlobalRunnable = null;
        }
    }

    private void initTimeoutGlobal(final AdsType adsType) {
        // Schedules the per-format failure after mTimeOutGlobal milliseconds on the global timeout
        // handler.
        mTimeoutGlobalRunnable = () -> initTimeOutTaskFailType(adsType);
        if (mTimeoutGlobalHandler != null)
            mTimeoutGlobalHandler.postDelayed(mTimeoutGlobalRunnable, mTimeOutGlobal);
    }

    /**
     * Sends a "Time Out" AdError down each format's pre-request error path. Interstitials instead
     * go through onDidFailInterstitial and report NotShownInterstitialError. Formats without a
     * case are ignored.
     */
    private void initTimeOutTaskFailType(AdsType adsType) {
        switch (adsType) {
            case AdsTypeBanner:
                onBannerError(new AdError("Time Out"));
                break;
            case AdsTypeInterstitial:
                onDidFailInterstitial();
                break;
            case AdsTypeVideo:
                onRewardedVideoError(new AdError("Time Out"));
                break;
            case AdsTypeNative:
                onNativeError(new AdError("Time Out"));
                break;
            case AdsTypeInfeed:
                onInfeedError(new AdError("Time Out"));
                break;
            case AdsTypeThumbnail:
                onThumbnailError(new AdError("Time Out"));
                break;
            default:
                break;
        }
    }
    // endregion

    private void startPlacementTimeout() {
        // Each placement timeout helper does nothing when the factory was built without a
        // controller.
        if (placementTimeoutController != null) {
            placementTimeoutController.start();
        }
    }

    private void stopPlacementTimeout() {
        if (placementTimeoutController != null) {
            placementTimeoutController.stop();
        }
    }

    private void setPlacementTimeoutListener(AdsAdapter adapter) {
        if (placementTimeoutController != null) {
            placementTimeoutController.register(adapter);
        }
    }

    /**
     * Re-posts clicks from adapters and containers to the main thread before the publisher's click
     * listener sees them.
     */
    @Override
    public void onAdClicked() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mClickListener != null) {
                    mClickListener.onAdClicked();
                }
            }
        });
    }

    /**
     * Refresh results come from the RefreshableAdView containers, which have this factory as their
     * refresh listener.
     */
    @Override
    public void onRefreshSucceed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshSucceed();
                }
            }
        });
    }

    @Override
    public void onRefreshFailed(final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefreshFailed(error);
                }
            }
        });
    }

    /**
     * Reads the static count shared by every factory in the process.
     */
    public static int getNumberOfRunningFactory() {
        return sNumberOfRunningFactory;
    }

    /**
     * Entry point for the session-based flow. Init and error events update the request state,
     * debug log and analytics. Adapter events drive the debug timing: AdapterSessionInitEvent
     * starts an entry through a throwaway AdServer holding only a name and priority, create and
     * load errors close it, and load start records the timeout and tracks the start.
     */
    @Override
    public void onAdSessionEvent(@NotNull AdSessionEvent event) {
        if (event instanceof AdSessionInitEvent) {
            this.handleAdSessionInitEvent((AdSessionInitEvent) event);
        } else if (event instanceof AdSessionErrorEvent) {
            this.handleAdSessionLoadErrorEvent((AdSessionErrorEvent) event);
            this.handleAdSessionLoadErrorEventForAnalytics((AdSessionErrorEvent) event);
        } else if (event instanceof AdapterSessionInitEvent) {
            final AdapterSessionInitEvent adapterSessionInitEvent = (AdapterSessionInitEvent) event;
            initializeStack(new AdServer(adapterSessionInitEvent.getAdServerName(),
                    adapterSessionInitEvent.getPriority(),
                    "",
                    Map.of(),
                    List.of()));
        } else if (event instanceof AdapterCreateErrorEvent) {
            final AdapterCreateErrorEvent adapterCreateErrorEvent = (AdapterCreateErrorEvent) event;
            stackEnd(new AdapterNotFoundError("No adapter found for ad server: " + adapterCreateErrorEvent.getAdServerName()));
        } else if (event instanceof AdapterAdLoadStartEvent) {
            final AdapterAdLoadStartEvent adLoadStartEvent = (AdapterAdLoadStartEvent) event;
            stackStart(String.valueOf(adLoadStartEvent.getAdSeverTimeOut()));
            AnalyticsTracker.getInstance().track(adLoadStartEvent.getPlacementId(),
                    adLoadStartEvent.getAdServerName(), adLoadStartEvent.getPriority());
        } else if (event instanceof AdapterAdLoadErrorEvent) {
            final AdapterAdLoadErrorEvent adapterAdLoadErrorEvent = (AdapterAdLoadErrorEvent) event;
            stackEnd(adapterAdLoadErrorEvent.getException());
        } else if (event instanceof AdapterAdLoadSuccessEvent) {
            // Mirrors onDidLoad's logging, tracking and ShakeDetector steps but leaves the busy
            // flag and the running count untouched; nothing in this branch changes them.
            final AdapterAdLoadSuccessEvent adapterAdLoadSuccessEvent = (AdapterAdLoadSuccessEvent) event;
            stackEnd(null);
            eventEnd("1");
            AnalyticsTracker.getInstance().track(adapterAdLoadSuccessEvent.getContext(),
                    adapterAdLoadSuccessEvent.getPlacementId(),
                    adapterAdLoadSuccessEvent.getAdServerName(),
                    adapterAdLoadSuccessEvent.getPriority(),
                    1);

            if (mAdSharedPreferences != null && mIsModeDebug && mPreference != null) {
                ShakeDetector.getInstance(mContext).addEvent(mPlacementId, mPreference, mRequestDetails, mFrame);
            }
        }
    }

    /**
     * Test access to the controller given to the second constructor.
     */
    @VisibleForTesting
    public PlacementTimeoutController getPlacementTimeoutController() {
        return placementTimeoutController;
    }

    @VisibleForTesting
    public void setSharedPreferences(AdSharedPreferences adSharedPreferences) {
        mAdSharedPreferences = adSharedPreferences;
    }

    @VisibleForTesting
    public void setHandler(Handler handler) {
        mHandler = handler;
    }
}
