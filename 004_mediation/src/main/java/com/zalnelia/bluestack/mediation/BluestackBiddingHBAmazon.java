/*
 * Runs one Amazon APS bid request per instance and reports its single outcome to a
 * BluestackAmazonListener. The constructor reads the app key, slot UUID, slot size and timeout
 * from the server parameters, and registers the SDK only when TCF vendor consent and an app key
 * are present. createBanner or createInterstitial then posts a main-thread timeout and sends a
 * DTBAdRequest. The SDK callback or the timeout leads into amazonApsLoad or amazonApsFail. These
 * share the mAmazonActive flag, so only the first outcome cancels the timeout, closes the debug
 * stack tracker and notifies the listener, after which the listener reference is dropped.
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
import com.iab.omid.library.madvertise.Omid;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;
import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGServer;
import com.soltebex.util.MNGStackHB;
import com.soltebex.util.MNGUtilsCmp;

public class BluestackBiddingHBAmazon {

    private static final String TAG = BluestackBiddingHBAmazon.class.getSimpleName();

    /**
     * Looked up in the vendor consent set of the decoded TCF consent string; when it is absent, no
     * SDK setup or ad request happens.
     */
    private static final int AMAZON_VENDOR_ID = 793;

    private final Context mContext;

    /**
     * Starts true and is cleared by whichever of load, failure or timeout comes first, so the
     * listener is told at most once per instance.
     */
    private boolean mAmazonActive = true;

    private String mAppKey = null;
    private String mSlotUUID = null;
    private String mSlotSize = null;

    /**
     * Milliseconds before a pending request is failed with "Time Out"; the server's "timeoutms"
     * parameter overrides it.
     */
    private long mAmazonApsTimeout = 1100;
    private final String mTokenKey;
    private BluestackAmazonListener mBluestackAPSListener;

    private MNGStackHB mMNGStackHB;
    private Runnable mRunnable;
    private Handler mTimeoutHandler;
    private final boolean mIsModeDebug;

    /**
     * Reset by each create call so the logged elapsed time covers only the current request.
     */
    private long mStartTime = System.currentTimeMillis();

    public BluestackBiddingHBAmazon(MNGServer amazonApsServer, Context context,
                                    BluestackAmazonListener BluestackAPSListener, String tokenKey,
                                    boolean isModeDebug) {
        this.mBluestackAPSListener = BluestackAPSListener;
        this.mContext = context;
        this.mTokenKey = tokenKey;
        this.mStartTime = System.currentTimeMillis();
        this.mIsModeDebug = isModeDebug;
        // A null server fails right here, so the listener can be called before the constructor has
        // returned.
        initKey(amazonApsServer);
    }

    /**
     * Init Key
     */
    private void initKey(MNGServer amazonApsServer) {
        if (amazonApsServer != null) {
            this.mAppKey = (String) amazonApsServer.getParameter().get("appKey");
            this.mSlotUUID = (String) amazonApsServer.getParameter().get("SlotUUID");
            this.mSlotSize = (String) amazonApsServer.getParameter().get("SlotSize");
            initSDK(amazonApsServer);
        } else {
            amazonApsFail(null, "AdUnit Id NULL");
        }
    }

    /**
     * Init SDK
     */
    private void initSDK(MNGServer amazonApsServer) {
        // The timeout is prepared even without consent or an app key; in that case the create
        // methods fail at once instead of scheduling it.
        initTimeout(amazonApsServer);
        if (isValidIdAmazon()) {
            AdRegistration.getInstance(mAppKey, mContext);
            addCustomAttribute();
        }
    }

    /**
     * Add custom attribute in order to send Omid information
     */
    private void addCustomAttribute() {
        AdRegistration.addCustomAttribute("omidPartnerName", "Madvertise");
        if (Omid.getVersion() != null) {
            AdRegistration.addCustomAttribute("omidPartnerVersion", Omid.getVersion());
        }
    }

    /**
     * Init timeout
     */
    private void initTimeout(MNGServer amazonApsServer) {
        try {
            // For example "800" gives 800 ms, while "abc" throws NumberFormatException and falls
            // back to 1100; a missing key keeps the default.
            String timeout = (String) amazonApsServer.getParameter().get("timeoutms");
            if (timeout != null) {
                mAmazonApsTimeout = Long.parseLong(timeout);
            }
        } catch (Exception e) {
            mAmazonApsTimeout = 1100;
        }
        // The stack tracker exists only in debug mode, so listeners otherwise receive null for it.
        if (mIsModeDebug) {
            this.mMNGStackHB = new MNGStackHB("AmazonAPS");
            this.mMNGStackHB.onStart(String.valueOf(mAmazonApsTimeout));
        }
        initTimeoutRunnable();
    }

    /**
     * init time out
     */
    private void initTimeoutRunnable() {
        // Using the main looper makes the timeout runnable, and any failure callback it triggers,
        // run on the main thread.
        mTimeoutHandler = new Handler(mContext.getMainLooper());
        mRunnable = () -> {
            if (mAmazonActive) {
                amazonApsFail(null, "Time Out");
            }
        };
    }

    private void scheduleTimeOut() {
        if (mTimeoutHandler != null)
            mTimeoutHandler.postDelayed(mRunnable, mAmazonApsTimeout);
    }

    private void cancelTimeOut() {
        if (mTimeoutHandler != null) {
            mTimeoutHandler.removeCallbacks(mRunnable);
            // Dropping the handler and runnable makes the timeout single-use: any later schedule
            // or cancel call does nothing.
            mTimeoutHandler = null;
            mRunnable = null;
        }
    }

    /**
     * Create Banner
     */
    public void createBanner(MNGPreference preference) {
        mStartTime = System.currentTimeMillis();
        if (isValidIdAmazon()) {
            // The timeout is posted before the request, so a callback that never arrives still
            // ends the auction.
            scheduleTimeOut();
            initGeoLocation(preference);
            initBannerAdRequest();
        } else {
            amazonApsFail(null, "Banner AdUnit NULL");
        }
    }

    /**
     * Create Interstitial
     */
    public void createInterstitial(MNGPreference preference) {
        mStartTime = System.currentTimeMillis();
        if (isValidIdAmazon()) {
            scheduleTimeOut();
            initGeoLocation(preference);
            initInterstitialAdRequest();
        } else {
            amazonApsFail(null, "Interstitial AdUnit NULL");
        }
    }

    /**
     * Init Banner Ad Request
     */
    private void initBannerAdRequest() {
        // mSlotSize is read as WIDTHxHEIGHT, with each part trimmed; "320 x 50" gives width 320
        // and height 50.
        String[] size = mSlotSize.split("x");
        int width = Integer.parseInt(size[0].trim());
        int height = Integer.parseInt(size[1].trim());
        DTBAdSize dtbAdSize = new DTBAdSize(width, height, mSlotUUID);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(getDTBAdCallback());
    }

    /**
     * Init Interstitial Ad Request
     */
    private void initInterstitialAdRequest() {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(mSlotUUID));
        adLoader.loadAd(getDTBAdCallback());
    }

    /**
     * Load Callback
     */
    private DTBAdCallback getDTBAdCallback() {
        return new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                MNGDebugLog.e(TAG, "Amazon Aps Bid Ad failed. code: " + adError.getCode() + ", message: " + adError.getMessage());
                amazonApsFail(adError, "Failed To Load");
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (dtbAdResponse != null) {
                    MNGDebugLog.d(TAG, "Amazon Aps Bid Ad Did Load: " + dtbAdResponse);
                    amazonApsLoad(dtbAdResponse);
                } else {
                    amazonApsFail(null, "Failed To Load");
                }
            }

        };
    }


    private void initGeoLocation(MNGPreference preference) {
        // Geolocation is turned on only when a preference with a non-null location is passed.
        AdRegistration.useGeoLocation(preference != null && preference.getLocation() != null);
    }

    /**
     * Amazon info enabled
     */
    public void enableLogging(boolean enable) {
        AdRegistration.enableLogging(enable);
    }

    /**
     * Check if the amazon id is valid or not
     * App Key not null and not empty
     */
    private boolean isValidIdAmazon() {
        return this.isVendorEnabled() && mAppKey != null && !mAppKey.isEmpty();
    }

    /**
     * is Vendor Enabled
     */
    private boolean isVendorEnabled() {
        if (mContext != null && MNGUtilsCmp.getConsentStringTCF(mContext) != null) {
            TCString tcString = TCFManager.sharedInstance.decodedTCF(MNGUtilsCmp.getConsentStringTCF(mContext));
            if (tcString != null) {
                // Both the vendor and purpose consent sets must be present, but only the vendor
                // set is searched for the ID.
                if (tcString.getVendorConsent() != null && tcString.getPurposesConsent() != null) {
                    return tcString.getVendorConsent().contains(AMAZON_VENDOR_ID);
                }
            }
        }
        return false;
    }

    /**
     * Loaded
     */
    private void amazonApsLoad(DTBAdResponse dtbAdResponse) {
        if (mAmazonActive) {
            mAmazonActive = false;
            cancelTimeOut();
            loadStack();
            apsLoadListener(dtbAdResponse);
        }
    }

    /**
     * Load End task
     */
    private void loadStack() {
        if (mIsModeDebug) {
            MNGDebugLog.d(TAG, "Amazon Load - End Task In " + (System.currentTimeMillis() - mStartTime));
            // Result code "1" marks a load; failStack uses "2" for errors and "3" for timeouts.
            mMNGStackHB.onEnd("1");
        }
    }

    /**
     * Aps Loaded ( Send Load Result to the listener )
     */
    private void apsLoadListener(DTBAdResponse dtbAdResponse) {
        if (mBluestackAPSListener != null) {
            // amazonApsLoad is reached only from onSuccess with a non-null response, so the
            // failAmazon branch guards direct misuse.
            if (dtbAdResponse != null)
                mBluestackAPSListener.loadAmazon(dtbAdResponse, mTokenKey, mMNGStackHB);
            else
                mBluestackAPSListener.failAmazon(null, mTokenKey, mMNGStackHB);
        }
        // Clearing the listener releases the caller's reference after its one notification.
        mBluestackAPSListener = null;
    }

    /**
     * Fail
     */
    private void amazonApsFail(AdError adError, String error) {
        if (mAmazonActive) {
            mAmazonActive = false;
            cancelTimeOut();
            failStack(error);
            apsFailListener(adError);
        }
    }

    /**
     * Amazon Aps Fail End task
     */
    private void failStack(String error) {
        MNGDebugLog.d(TAG, "Amazon Fail - End Task In " + (System.currentTimeMillis() - mStartTime));
        if (mIsModeDebug) {
            // This literal must match the string the timeout runnable passes, or timeouts would be
            // recorded as code "2".
            if ("Time Out".equals(error)) {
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
     * Aps Load Fail
     */
    private void apsFailListener(AdError adError) {
        if (mBluestackAPSListener != null) {
            mBluestackAPSListener.failAmazon(adError, mTokenKey, mMNGStackHB);
        }
        mBluestackAPSListener = null;
    }
}
