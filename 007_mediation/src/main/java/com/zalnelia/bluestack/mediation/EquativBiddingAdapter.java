/*
 * Wraps the Equativ display SDK as a header-bidding adapter. It reads site, page and format ids
 * and a timeout from a Server's parameters, configures the SDK, and runs a bid request whose first
 * outcome (a bid, an SDK failure or a timeout) is reported to an EquativListener. The mSmartActive
 * flag and a main-looper timeout Runnable share state, so whichever outcome arrives first wins and
 * later ones are dropped. Callers then pass the SASBiddingAdResponse back as a plain Object to
 * build a banner view or interstitial manager, read its price and currency, and bridge SDK
 * callbacks to their own listener by reflection.
 */
package com.zalnelia.bluestack.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.AdsAdapter;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.listener.EquativListener;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.equativ.displaysdk.ad.banner.SASBannerView;
import com.equativ.displaysdk.ad.interstitial.SASInterstitialManager;
import com.equativ.displaysdk.bidding.SASBiddingAdFormatType;
import com.equativ.displaysdk.bidding.SASBiddingAdResponse;
import com.equativ.displaysdk.bidding.SASBiddingCurrency;
import com.equativ.displaysdk.bidding.SASBiddingManager;
import com.equativ.displaysdk.exception.SASException;
import com.equativ.displaysdk.model.SASAdInfo;
import com.equativ.displaysdk.model.SASAdPlacement;
import com.equativ.displaysdk.model.SASAdStatus;
import com.equativ.displaysdk.util.SASConfiguration;

import java.lang.reflect.Method;
import java.util.Objects;

public class EquativBiddingAdapter extends AdsAdapter {

    private static final String TAG = EquativBiddingAdapter.class.getSimpleName();


    private final Context mContext;
    private Handler mTimeoutHandler;
    private Runnable mRunnable;

    /**
     * Cleared after the single notification, so the listener is not held once the request has
     * ended.
     */
    private EquativListener mEquativListener;
    private final String mTokenKey;
    /**
     * Construction time, used only for the elapsed-time logs in failStack and loadStack.
     */
    private final long mStartTime;
    private final boolean mIsModeDebug;

    /**
     * Stored by createBanner(Frame, Preference) for the height calculation in
     * getPreferredHeightGeneric; it stays null if that method never ran.
     */
    private Frame bannerFrame;


    private long mSiteIdSmart;
    private long mFormatIdSmart;
    private long mPageIdSmart;
    private long mSmartServerTimeout;

    /**
     * Stays true until the first outcome; smartFail and smartLoaded each check and then clear it,
     * so the listener hears at most once per instance.
     */
    private boolean mSmartActive = true;
    /**
     * Created only in debug mode; otherwise the listener receives null here in both failSmart and
     * loadSmart.
     */
    private StackHB mStackHB;

    public EquativBiddingAdapter(Server smartServer, Context context, EquativListener equativListener,
                                 String tokenKey, boolean isModeDebug) {
        super(context);

        mContext = context;
        mEquativListener = equativListener;
        mTokenKey = tokenKey;
        mStartTime = System.currentTimeMillis();
        mIsModeDebug = isModeDebug;

        // When server is null, smartFail runs inside the constructor before any timeout handler
        // exists, so failSmart reaches the listener during construction with a null StackHB.
        initKey(smartServer);
    }

    private void initKey(Server server) {
        if (server != null) {
            mSiteIdSmart = SDKUtils.stringToInt(server.getParameter().get("siteId"));

            try {
                // A missing key makes requireNonNull throw and a non-numeric value makes parseLong
                // throw; both leave -1, which isValidIdSmart treats as a missing id.
                mPageIdSmart = Long.parseLong(Objects.requireNonNull(server.getParameter().get("pageId")));
            } catch (Exception e) {
                mPageIdSmart = -1;
            }

            mFormatIdSmart = SDKUtils.stringToInt(server.getParameter().get("formatId"));

            // get timeout
            initTimeout(server);

            // Timeout setup runs first, so when the ids fail the check, smartFail cancels the
            // handler just created and every later scheduleTimeOut call does nothing.
            initSASConfiguration();
        } else {
            smartFail("AdUnit Id NULL");
        }
    }

    private void initSASConfiguration() {
        // The SDK is configured only when none of the three ids is -1; otherwise the request fails
        // at once with the same reason as a null server.
        if (!isValidIdSmart(mFormatIdSmart, mPageIdSmart, mSiteIdSmart)) {
            SASConfiguration.INSTANCE.configure(mContext);
        } else {
            smartFail("AdUnit Id NULL");
        }
    }

    private void initTimeout(Server server) {
        // timeout
        try {
            // A non-numeric value or an absent key falls back to 1100 ms.
            String timeout = server.getParameter().get("timeoutms");
            if (timeout != null)
                mSmartServerTimeout = Long.parseLong(timeout);
            else
                mSmartServerTimeout = Constants.TIME_OUT_HB;
        } catch (Exception e) {
            mSmartServerTimeout = Constants.TIME_OUT_HB;
        }

        // Harness tracing exists only in debug mode; its start records the timeout that applies to
        // this request.
        if (mIsModeDebug) {
            mStackHB = new StackHB("smartAdserverRtbHBinApp");
            mStackHB.onStart(String.valueOf(mSmartServerTimeout));
        }

        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {

        // Bound to the main looper, so the timeout runs on the UI thread whatever thread scheduled
        // it.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Guards against a timeout that fires after a bid or failure has already ended the
                // request.
                if (mSmartActive) {
                    smartFail("Time Out");
                }
            }
        };
    }

    @Override
    public boolean createBanner(Frame frame, Preference preference) {
        // Only records the frame; everything else is left to the base class.
        bannerFrame = frame;
        return super.createBanner(frame, preference);
    }

    @Override
    public boolean createInterstitial(Preference preference, boolean interaction) {
        return super.createInterstitial(preference, interaction);
    }

    public void createBanner(Preference preference, String smartSchain) {
        // The timer is armed before the configuration check so it covers the whole bid round trip;
        // the unconfigured branch fails immediately, which cancels it again.
        scheduleTimeOut();


        if (SASConfiguration.INSTANCE.isConfigured()) {

            // isConfigured is false when configure was never called in this process, as happens
            // when initSASConfiguration rejected the ids.
            SASAdPlacement adPlacement = new SASAdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "banner-inapp-bidding");
            adPlacement.setSupplyChainObjectString(smartSchain);

            // Bids are requested in euros; enum valueOf throws IllegalArgumentException if no
            // constant has that exact name.
            SASBiddingManager sasBiddingManager = new SASBiddingManager(mContext.getApplicationContext(), adPlacement,
                    SASBiddingAdFormatType.BANNER, SASBiddingCurrency.valueOf("EUR"));
            sasBiddingManager.setBiddingManagerListener(getBiddingManagerListener());
            try {
                // Only exceptions thrown synchronously by loadAd are caught here; asynchronous
                // outcomes arrive through the listener from getBiddingManagerListener.
                sasBiddingManager.loadAd();
            } catch (Exception exception) {
                smartFail("Banner AdUnit NULL");
            }


        } else {
            smartFail("Banner AdUnit NULL");
        }
    }

    private String getSemanticTag(Preference preference) {
        // Takes the text after "semantic=" up to the next ";", e.g. keyword
        // "a=1;semantic=news;b=2" gives "news", and "semantic=sport" with no ";" after it gives
        // "sport".
        int semanticTag = preference.getKeyword().indexOf("semantic=");
        String semantic = preference.getKeyword().substring(semanticTag + "semantic=".length());
        if (semantic != null && semantic.contains(";"))
            return semantic.substring(0, semantic.indexOf(";"));
        return semantic;
    }

    public void createInterstitial(Preference preference, String smartSchain) {

        scheduleTimeOut();


        if (SASConfiguration.INSTANCE.isConfigured()) {

            // Same ids as the banner request, but with the INTERSTITIAL format type and its own
            // placement label.
            SASAdPlacement adPlacement = new SASAdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "interstitial-inapp-bidding");
            adPlacement.setSupplyChainObjectString(smartSchain);
            SASBiddingManager sasBiddingManager = new SASBiddingManager(mContext.getApplicationContext(), adPlacement,
                    SASBiddingAdFormatType.INTERSTITIAL, SASBiddingCurrency.valueOf("EUR"));
            sasBiddingManager.setBiddingManagerListener(getBiddingManagerListener());
            try {
                sasBiddingManager.loadAd();
            } catch (Exception exception) {
                smartFail("Interstitial AdUnit NULL");
            }


        } else {
            smartFail("Interstitial AdUnit NULL");
        }

    }

    public void createInfeed(Preference preference, String smartSchain) {
        scheduleTimeOut();


        if (SASConfiguration.INSTANCE.isConfigured()) {

            // Infeed uses the BANNER format type and the same placement label as createBanner, so
            // only its fail messages differ.
            SASAdPlacement adPlacement = new SASAdPlacement(mSiteIdSmart, mPageIdSmart, mFormatIdSmart, "banner-inapp-bidding");
            adPlacement.setSupplyChainObjectString(smartSchain);

            SASBiddingManager sasBiddingManager = new SASBiddingManager(mContext.getApplicationContext(), adPlacement,
                    SASBiddingAdFormatType.BANNER, SASBiddingCurrency.valueOf("EUR"));
            sasBiddingManager.setBiddingManagerListener(getBiddingManagerListener());
            try {
                sasBiddingManager.loadAd();
            } catch (Exception exception) {
                smartFail("Infeed AdUnit NULL");
            }


        } else {
            smartFail("Infeed AdUnit NULL");
        }

    }

    /**
     * The bidding manager's outcome ends the request: a bid through smartLoaded, a failure through
     * smartFail.
     */
    private SASBiddingManager.BiddingManagerListener getBiddingManagerListener() {
        return new SASBiddingManager.BiddingManagerListener() {
            @Override
            public void onBiddingManagerAdLoaded(SASBiddingAdResponse response) {
                smartLoaded(response);
            }

            @Override
            public void onBiddingManagerAdFailedToLoad(SASException e) {
                // The SDK exception itself is not passed on; failStack receives only the fixed
                // reason and records "2".
                smartFail("Failed To Load");
            }
        };
    }

    /**
     * No bid request and no timer are started here, so the listener is never notified for rewarded
     * video.
     */
    public void createRewardedVideo(Preference preference, String token) {


    }


    /**
     * schedule A time out task
     */
    private void scheduleTimeOut() {
        // The handler is null after cancelTimeOut or when no server was given, so scheduling after
        // an outcome is a no-op.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.postDelayed(mRunnable, mSmartServerTimeout);
        }
    }

    /**
     * cancel a time out task
     */
    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            // removeCallbacks drops every pending post of this runnable, so one cancel covers
            // several create calls on the same instance.
            mTimeoutHandler.removeCallbacks(mRunnable);
            // Nulling both fields makes repeated cancels harmless and turns off scheduling for the
            // rest of this instance's life.
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }


    /**
     * fail method
     *
     * @param failReason : fail reason
     */
    private void smartFail(String failReason) {
        if (mSmartActive) {
            // The timer is cancelled before notifying, so a timeout cannot report a second failure
            // for the same request.
            cancelTimeOut();
            failStack(failReason);
            mSmartActive = false;
            if (mEquativListener != null) {
                mEquativListener.failSmart(mTokenKey, mStackHB);
            }
            mEquativListener = null;
        }
    }

    /**
     * close stack
     *
     * @param failReason : fail reason
     */
    private void failStack(String failReason) {

        DebugLog.d(TAG, "Smart Fail - End Task In " + (System.currentTimeMillis() - mStartTime));

        if (mIsModeDebug) {
            // This must match the exact reason string used by the timeout runnable; a timeout
            // records "3" and every other failure records "2".
            if ("Time Out".equals(failReason)) {
                if (mStackHB != null) {
                    mStackHB.onEnd("3");
                }
            } else {
                if (mStackHB != null) {
                    mStackHB.onEnd("2");
                }
            }

        }
    }

    /**
     * load method
     *
     * @param smartAdResponse : smart ad response
     */
    private void smartLoaded(SASBiddingAdResponse smartAdResponse) {
        if (mSmartActive) {
            // Clearing the flag first means any timeout runnable that runs from this point on does
            // nothing.
            mSmartActive = false;
            cancelTimeOut();
            loadStack();
            if (mEquativListener != null) {
                mEquativListener.loadSmart(smartAdResponse, mTokenKey, mStackHB);
            }
            mEquativListener = null;
        }
    }

    /**
     * close stack table
     */
    private void loadStack() {
        if (mIsModeDebug) {
            DebugLog.d(TAG, "Smart Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            if (mStackHB != null) {
                mStackHB.onEnd("1");
            }
        }

    }

    // returns true when any of the ids is missing
    private boolean isValidIdSmart(long mFormatIdSmart, long mPageIdSmart, long mSiteIdSmart) {
        // -1 is the marker initKey stores for a pageId that is missing or not numeric; any of the
        // three ids equal to -1 rejects the set.
        if (mFormatIdSmart == -1 || mSiteIdSmart == -1 || mPageIdSmart == -1) {
            DebugLog.e(TAG, "Verify your Smart Ids");
            return true;
        }
        return false;
    }

    public View getBannerSmart(Object data) {
        if (data instanceof SASBiddingAdResponse) {
            // A new banner view is created and loaded from the bid response on each call; data of
            // any other type yields null.
            SASBannerView sasBannerView = new SASBannerView(mContext);
            sasBannerView.loadAd((SASBiddingAdResponse) data);
            return sasBannerView;
        }
        return null;
    }

    public Object getInterstitialSmart(Object data) {
        // Needs an Activity context; an adapter built with an application context always returns
        // null here.
        if (data instanceof SASBiddingAdResponse &&  mContext instanceof Activity) {
            SASInterstitialManager sasInterstitialManager = new SASInterstitialManager((Activity) mContext, (SASBiddingAdResponse) data);
            sasInterstitialManager.loadAd();
            return sasInterstitialManager;
        }
        return null;
    }

    public Object getRewardedVideoSmart(Object data) {
        return null;
    }

    /**
     * SASConfiguration.INSTANCE is a process-wide singleton, so this switches SDK logging for
     * every Equativ ad in the process.
     */
    public void enableLogging(boolean b) {
        SASConfiguration.INSTANCE.setLoggingEnabled(b);
    }

    public void setInterstitialSmartListener(Object vast, Object listener) {

        // Objects other than a SASInterstitialManager are ignored without any error.
        if (vast instanceof SASInterstitialManager) {
            SASInterstitialManager sasIterstitialManager = (SASInterstitialManager) vast;
            sasIterstitialManager.setInterstitialManagerListener(new SASInterstitialManager.InterstitialManagerListener() {
                public void onInterstitialAdLoaded(@NonNull SASAdInfo adInfo) {
                    try {
                        // getMethod finds only public methods whose parameter type is exactly
                        // Object, so a listener that declares SASAdInfo instead is not found; the
                        // lookup failure is logged, not rethrown.
                        Method method = listener.getClass().getMethod("onInterstitialAdLoaded", Object.class);
                        method.invoke(listener, adInfo);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdLoaded: " + e.getMessage());
                    }
                }

                public void onInterstitialAdFailedToLoad(@NonNull SASException ex) {
                    try {
                        // Failures are forwarded with an Exception parameter, so the listener's
                        // method must declare Exception and not SASException.
                        Method method = listener.getClass().getMethod("onInterstitialAdFailedToLoad", Exception.class);
                        method.invoke(listener, ex);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdFailedToLoad: " + e.getMessage());
                    }
                }

                public void onInterstitialAdShown() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdShown");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdShown: " + e.getMessage());
                    }
                }

                public void onInterstitialAdFailedToShow(@NonNull SASException ex) {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdFailedToShow", Exception.class);
                        method.invoke(listener, ex);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdFailedToShow: " + e.getMessage());
                    }
                }

                public void onInterstitialAdClosed() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdClosed");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdClosed: " + e.getMessage());
                    }
                }

                public void onInterstitialAdClicked() {
                    try {
                        Method method = listener.getClass().getMethod("onInterstitialAdClicked");
                        method.invoke(listener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onInterstitialAdClicked: " + e.getMessage());
                    }
                }

                // Audio start and stop events are not forwarded to the caller's listener.
                public void onInterstitialAdAudioStart() {

                }

                public void onInterstitialAdAudioStop() {

                }
            });

        }
    }

    public void setRewardedVideoSmartListener(Object vast, Object listener) {

    }

    public boolean isInterstitialShowable(Object data) {
        if (data instanceof SASInterstitialManager) {
            SASInterstitialManager sasIterstitialManager = (SASInterstitialManager) data;
            // Only the READY status counts as showable; every other status and every non-manager
            // object give false.
            return sasIterstitialManager.getAdStatus() == SASAdStatus.READY;
        }
        return false;
    }

    public void showInterstitial(Object data) {
        if (data instanceof SASInterstitialManager) {
            SASInterstitialManager sasIterstitialManager = (SASInterstitialManager) data;
            // show() is called without checking isInterstitialShowable; callers check readiness
            // first.
            sasIterstitialManager.show();
        }
    }

    public boolean hasRewardedVideo(Object data) {
        return false;
    }

    public void showRewardedVideo(Object data) {

    }

    public int getPreferredHeightGeneric(Object data) {
        int pixelHeight = (int) SDKUtils.convertDpToPixel(50f, mContext);
        if (data instanceof SASAdInfo && mContext != null) {
            // bannerFrame is passed as it is, including null when createBanner(Frame, Preference)
            // was never called.
            pixelHeight = EquativUtils.calculatePreferredBannerHeightInPX(mContext, (SASAdInfo) data, bannerFrame);
        }
        int dp = (int) SDKUtils.convertPixelsToDp(pixelHeight, mContext);
        return dp;
    }

    public void releaseInterstitialMemory(Object data) {
        if (data instanceof SASInterstitialManager) {
            SASInterstitialManager sasIterstitialManager = (SASInterstitialManager) data;
            // Detaching the listener lets the manager drop the reflection bridge, and with it the
            // caller's listener object.
            sasIterstitialManager.setInterstitialManagerListener(null);
        }
    }

    public void setBannerSmartListener(View mAdView, Object smartListener) {

        // Views other than a SASBannerView get no listener at all.
        if (mAdView instanceof SASBannerView) {
            SASBannerView sasBannerView = (SASBannerView) mAdView;
            sasBannerView.setBannerListener(new SASBannerView.BannerListener() {
                public void onBannerAdLoaded(@NonNull SASAdInfo adInfo) {

                    try {
                        // As with interstitials, the caller's method must be public and take a
                        // parameter declared exactly as Object; any exception is only logged.
                        Method method = smartListener.getClass().getMethod("onBannerAdLoaded", Object.class);
                        method.invoke(smartListener, adInfo);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onBannerAdLoaded: " + e.getMessage());
                    }

                }

                public void onBannerAdFailedToLoad(@NonNull SASException e) {
                    try {
                        Method method = smartListener.getClass().getMethod("onBannerAdFailedToLoad", Exception.class);
                        method.invoke(smartListener, e);
                    } catch (Exception ex) {
                        DebugLog.e(TAG, "Error invoking onBannerAdFailedToLoad: " + ex.getMessage());
                    }
                }

                public void onBannerAdClicked() {
                    try {
                        Method method = smartListener.getClass().getMethod("onBannerAdClicked");
                        method.invoke(smartListener);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "Error invoking onBannerAdClicked: " + e.getMessage());
                    }
                }

                // Expand, collapse, close-request and audio events are not forwarded to the
                // caller's listener.
                public void onBannerAdExpanded() {

                }

                public void onBannerAdCollapsed() {

                }

                public void onBannerAdRequestClose() {

                }

                public void onBannerAdAudioStart() {
                }

                public void onBannerAdAudioStop() {

                }
            });
        }
    }

    public double getBiddingAdPrice(Object data) {
        double amount = 0.0;
        if (data instanceof SASBiddingAdResponse) {
            SASBiddingAdResponse sasBiddingAdResponse = (SASBiddingAdResponse) data;
            // Returns the CPM from the bid's price, and 0.0 for anything that is not a bid
            // response.
            amount = sasBiddingAdResponse.getPrice().getCpm();
        }
        return amount;
    }

    public String getBiddingAdCurrency(Object data) {
        String currency = "";
        if (data instanceof SASBiddingAdResponse) {
            SASBiddingAdResponse sasBiddingAdResponse = (SASBiddingAdResponse) data;
            // Returns the currency enum constant's name, for example "EUR", and an empty string
            // for anything that is not a bid response.
            currency = sasBiddingAdResponse.getPrice().getCurrency().name();
        }
        return currency;
    }
}
