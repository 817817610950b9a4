/*
 * Runs one Amazon header-bidding request and reports its single outcome to an AmazonListener. The
 * constructor reads appKey, SlotUUID, SlotSize and timeoutms from the server parameters and
 * prepares a main-thread timeout. When TCF vendor consent and an app key are present, it also
 * initialises AdRegistration with the app key. createBanner or createInterstitial then posts the
 * timer and sends the bid request. Whichever comes first of success, failure or timeout clears
 * mAmazonActive, cancels the timer and calls the listener once; the listener is then dropped and
 * later events are ignored. In debug mode a StackHB records the timeout at start and an end code
 * at the finish.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.Server;
import com.zalnelia.bluestack.util.StackHB;
import com.zalnelia.bluestack.util.UtilsCmp;
import com.iab.omid.library.madvertise.Omid;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

public class BiddingHBAmazon {

    private static final String TAG = BiddingHBAmazon.class.getSimpleName();

    private final Context mContext;
    private AmazonListener mAPSListener;
    /**
     * One-shot guard: true until the first load, failure or timeout, so only that first outcome
     * reaches the listener.
     */
    private boolean mAmazonActive = true;

    private String mAppKey;
    private String mSlotUUID;
    private String mSlotSize;

    private final String mTokenKey;
    private final boolean mIsModeDebug;

    /**
     * Delay in milliseconds for the timeout runnable; replaced by the timeoutms parameter when it
     * parses, e.g. "800" gives 800.
     */
    private long mAmazonApsTimeout = Constants.TIME_OUT_HB;
    /**
     * Start of the current attempt, used only for logged durations; set here and reset by each
     * create call.
     */
    private long mStartTime;
    private static final int AMAZON_VENDOR_ID = 793;

    private Handler mTimeoutHandler;
    private Runnable mRunnable;

    private StackHB mStackHB;


    /**
     * The token key and context are assigned before initKey runs, because a null server makes
     * initKey report a failure to the listener from inside this constructor.
     */
    public BiddingHBAmazon(Server amazonApsServer, Context context, AmazonListener beachFrontListener, String tokenKey, boolean isModeDebug) {
        mAPSListener = beachFrontListener;
        mContext = context;
        mTokenKey = tokenKey;
        mStartTime = System.currentTimeMillis();
        mIsModeDebug = isModeDebug;

        initKey(amazonApsServer);
    }

    // region Aps Init
    private void initKey(Server amazonApsServer) {
        if (amazonApsServer != null) {
            mAppKey = (String) amazonApsServer.getParameter().get("appKey");
            mSlotUUID = (String) amazonApsServer.getParameter().get("SlotUUID");
            mSlotSize = (String) amazonApsServer.getParameter().get("SlotSize");

            initSDK(amazonApsServer);
        } else {
            amazonApsFail(null, "AdUnit Id NULL");
        }
    }

    private void initSDK(Server amazonApsServer) {
        // Runs before the consent check, so the timeout handler and debug stack exist whether or
        // not AdRegistration is initialised.
        initTimeout(amazonApsServer);
        // AdRegistration is initialised only when vendor consent is present and the app key is
        // non-empty.
        if (isValidIdAmazon()) {
            AdRegistration.getInstance(mAppKey, mContext);
            addCustomAttribute();
        }
    }

    private void addCustomAttribute() {
        AdRegistration.addCustomAttribute("omidPartnerName", "Madvertise");
        // The version attribute is added only when Omid reports a version.
        if (Omid.getVersion() != null) {
            AdRegistration.addCustomAttribute("omidPartnerVersion", Omid.getVersion());
        }
    }

    private void initTimeout(Server amazonApsServer) {
        try {
            String timeout = (String) amazonApsServer.getParameter().get("timeoutms");
            if (timeout != null) {
                mAmazonApsTimeout = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            // A non-numeric value, or a parameter that is not a String, lands here and restores
            // the default.
            mAmazonApsTimeout = Constants.TIME_OUT_HB;
        }

        if (mIsModeDebug) {
            mStackHB = new StackHB("AmazonAPS");
            mStackHB.onStart(String.valueOf(mAmazonApsTimeout));
        }

        initTimeoutRunnable();
    }

    private void initTimeoutRunnable() {
        // Bound to the main looper, so the timeout runs on the main thread; it acts only if no
        // result has arrived yet.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = () -> {
            if (mAmazonActive) {
                amazonApsFail(null, "Time Out");
            }
        };
    }

    private void scheduleTimeOut() {
        // Does nothing once cancelTimeOut has nulled the handler, or when the server was null and
        // no handler was created.
        if (mTimeoutHandler != null) {
            mTimeoutHandler.postDelayed(mRunnable, mAmazonApsTimeout);
        }
    }

    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            // Dropping the handler makes cancellation permanent: any later scheduleTimeOut posts
            // nothing.
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }
    // endregion

    public void createBanner(Preference preference) {
        mStartTime = System.currentTimeMillis();
        // Consent and app key are checked again at request time; if either is missing, the failure
        // is reported straight through amazonApsFail and no timer is started.
        if (isValidIdAmazon()) {
            // The timer is posted before the request, so a request that never calls back still
            // ends as a "Time Out" failure.
            scheduleTimeOut();
            initGeoLocation(preference);
            initBannerAdRequest();
        } else {
            amazonApsFail(null, "Banner AdUnit NULL");
        }
    }

    public void createInterstitial(Preference preference) {
        mStartTime = System.currentTimeMillis();
        if (isValidIdAmazon()) {
            scheduleTimeOut();
            initGeoLocation(preference);
            initInterstitialAdRequest();
        } else {
            amazonApsFail(null, "Interstitial AdUnit NULL");
        }
    }

    // region Aps Request
    private void initBannerAdRequest() {
        // SlotSize is read as width x height; e.g. "320x50" or "320 x 50" gives DTBAdSize(320, 50,
        // SlotUUID) after each part is trimmed.
        String[] slotSize = mSlotSize.split("x");
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(Integer.parseInt(slotSize[0].trim()), Integer.parseInt(slotSize[1].trim()), mSlotUUID));
        adLoader.loadAd(getDTBAdCallback());
    }

    private void initInterstitialAdRequest() {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(mSlotUUID));
        adLoader.loadAd(getDTBAdCallback());
    }

    private DTBAdCallback getDTBAdCallback() {
        return new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                DebugLog.e(TAG, "Amazon Aps Bid Ad failed. code: " + adError.getCode() + ", message: " + adError.getMessage());
                amazonApsFail(adError, "Failed To Load");
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                // A null response is reported as a failure, not a load.
                if (dtbAdResponse != null) {
                    DebugLog.d(TAG, "Amazon Aps Bid Ad Did Load: " + dtbAdResponse);
                    amazonApsLoad(dtbAdResponse);
                } else {
                    amazonApsFail(null, "Failed To Load");
                }
            }
        };
    }

    private void initGeoLocation(Preference preference) {
        // Geolocation is enabled only when a preference with a location is supplied; otherwise it
        // is explicitly turned off.
        AdRegistration.useGeoLocation(preference != null && preference.getLocation() != null);
    }

    public void enableLogging(boolean b) {
        AdRegistration.enableLogging(b);
    }

    private boolean isValidIdAmazon() {
        if (isVendorEnabled()) {
            return mAppKey != null && !mAppKey.isEmpty();
        }
        return false;
    }

    // check if the consent is given for Amazon
    private boolean isVendorEnabled() {
        // Decodes the stored TCF consent string through TCFManager; a missing context, consent
        // string or decoded field gives false.
        if (mContext != null && UtilsCmp.getConsentStringTCF(mContext) != null) {
            TCString decodedTCFConsent = TCFManager.sharedInstance.decodedTCF(UtilsCmp.getConsentStringTCF(mContext));
            if (decodedTCFConsent != null && decodedTCFConsent.getVendorConsent() != null && decodedTCFConsent.getPurposesConsent() != null) {
                // The purpose consents must decode to a non-null value, but only membership of
                // vendor ID 793 in the vendor consent set decides the result.
                return decodedTCFConsent.getVendorConsent().contains(AMAZON_VENDOR_ID);
            }
        }
        return false;
    }
    // endregion

    // region Aps Load
    private void amazonApsLoad(DTBAdResponse dtbAdResponse) {
        // The guard is cleared before notifying, so a timeout or callback arriving afterwards is
        // ignored.
        if (mAmazonActive) {
            mAmazonActive = false;
            cancelTimeOut();
            loadStack();
            apsLoadListener(dtbAdResponse);
        }
    }

    private void loadStack() {
        if (mIsModeDebug) {
            DebugLog.d(TAG, "Amazon Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            // Debug end code "1" marks a successful bid; the fail path uses "3" for a timeout and
            // "2" for any other failure.
            mStackHB.onEnd("1");
        }
    }

    private void apsLoadListener(DTBAdResponse dtbAdResponse) {
        if (mAPSListener != null) {
            if (dtbAdResponse != null) {
                mAPSListener.loadAmazon(dtbAdResponse, mTokenKey, mStackHB);
            } else {
                mAPSListener.failAmazon(null, mTokenKey, mStackHB);
            }
        }
        // The listener is released after one callback, so it is never called twice.
        mAPSListener = null;
    }
    // endregion

    // region Aps Fail
    private void amazonApsFail(AdError adError, String error) {
        if (mAmazonActive) {
            mAmazonActive = false;
            cancelTimeOut();
            failStack(error);
            apsFailListener(adError);
        }
    }

    private void failStack(String error) {
        DebugLog.d(TAG, "Amazon Fail - End Task In " + (System.currentTimeMillis() - mStartTime));
        if (mIsModeDebug) {
            // The timeout runnable passes exactly "Time Out", which maps to end code "3"; every
            // other reason, including "AdUnit Id NULL", maps to "2".
            if ("Time Out".equals(error)) {
                if (mStackHB != null) mStackHB.onEnd("3");
            } else {
                if (mStackHB != null) mStackHB.onEnd("2");
            }
        }
    }

    private void apsFailListener(AdError adError) {
        if (mAPSListener != null) {
            mAPSListener.failAmazon(adError, mTokenKey, mStackHB);
        }
        mAPSListener = null;
    }
    // endregion
}
