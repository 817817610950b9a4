/*
 * Collects targeting, device, privacy and consent data and builds the ad server request URL from
 * it. Callers set options through setters and enable methods, then call getUrl, which re-reads
 * device values via initialize and appends each value as a query parameter before sanitizing the
 * URI. The object is Parcelable, but only a subset of its fields crosses the Parcel. An optional
 * OAID is fetched by reflection on a background thread that writes into a shared field.
 */
package com.zalnelia.bluestack.sdk.perf.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.VisibleForTesting;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.http.UriSanitizer;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Construct an Request (String) to be send to server to get a jsonString
 *
 * @brief To be used to construct the a request to the ad server
 */

public class RequestBuilder implements Parcelable {

    /**
     * json base flow request flag
     */
    private static final String REQUEST_TYPE_ANDROID = "android_app_json";

    // definition of the differents attributes
    private String mPublisherId;
    private String mAge;
    private String mZip;
    /**
     * Coordinates default to 0.0 and are sent as long and lat on every getUrl call, even when
     * never set.
     */
    private double mLongitude = 0.00;
    private double mLatitude = 0.00;
    /**
     * -1 means unset; getUrl sends w and h only when both are positive.
     */
    private int mAdSizeWidth = -1;
    private int mAdSizeHeight = -1;
    private Gender mGender;
    private Context mContext;
    private String mAdvertisingId;
    //huawei oaid id
    private String mAdvertisingIdOaid;

    private String mRequestType;
    private String mCarrierName;
    private String mUserAgent;
    private String mConnexion;
    private String mPackageName;
    private String mLocal;
    /**
     * Semicolon-separated key=value pairs, each appended as its own query parameter by getUrl, so
     * it must not be null when getUrl runs.
     */
    private String mSeen;
    private String mKeyWord;
    private String mVast;
    private String mInfeed;
    private String mParallax;
    /**
     * Screen size in dp, filled by setSCWH; it stays -1 until then, which leaves sc_w and sc_h out
     * of the URL.
     */
    private int mSCWidth = -1;
    private int mSCHeight = -1;

    /**
     * Boxed Boolean that getUrl unboxes to send c_video as 1 or 0.
     */
    private Boolean isVideoContainer = false;

    /**
     * this is the constructor of the request to be sent
     *
     * @param context     the context parameter in which we operate
     * @param publisherId the publisher id of the request
     * @param SeenAdList  the list Ad that has been seen and will be passed too
     */
    public RequestBuilder(Context context, String publisherId, String SeenAdList) {
        // Only stores the inputs; device values such as user agent and carrier are gathered later,
        // on each getUrl call.
        mContext = context;
        mPublisherId = publisherId;
        mSeen = SeenAdList;
        mRequestType = REQUEST_TYPE_ANDROID;

    }

    /**
     * initialize the class object
     */
    private void initialize() {
        // Called at the start of every getUrl, so these fields reflect the device at build time
        // and overwrite values restored from a Parcel.
        mAdvertisingId = DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(mContext);
        getOaidId(mContext);

        TelephonyManager manager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // When no TelephonyManager is returned, mCarrierName keeps its previous value and the
        // carrier parameter may be omitted.
        if (manager != null) {
            mCarrierName = manager.getNetworkOperatorName();
        }

        mUserAgent = SDKUtils.buildUserAgent();

        mConnexion = PerfUtils.getConnectionType(mContext);
        mPackageName = mContext.getPackageName();
        mLocal = Locale.getDefault().toString();
    }

    private void getOaidId(Context context) {
        // Runs only when the named mediation class can be loaded; the class, its constructor and
        // its methods are all reached by reflection.
        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.huawei.MNGH")) {
            try {
                // The thread writes mAdvertisingIdOaid on its own schedule, so getUrl sends
                // whatever value the field holds when it reads it; any exception inside is dropped
                // and leaves the field unchanged.
                new Thread(){
                    @Override
                    public void run() {
                        try {

                            Class<?> clazz = Class.forName("com.zalnelia.bluestack.mediation.huawei.MNGH");
                            Constructor<?> constructor = clazz.getConstructor((Class<?>[]) null);
                            Object instance = constructor.newInstance((Object[]) null);
                            //determine whether huawei API is available
                            Object isHmsAvailableresult = instance.getClass().getMethod("isHmsAvailable").invoke(instance);
                            // The result is cast to Boolean; a different return type would throw
                            // ClassCastException, which the surrounding catch swallows.
                            if ((Boolean) isHmsAvailableresult) {
                                Method method = instance.getClass().getMethod("getId", Context.class);
                                mAdvertisingIdOaid = (String) method.invoke(instance, context);
                            }
                        } catch (Exception e) {
                        }
                    }
                }.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Context, request type, keyword, OAID, screen size and video
     * flag are not parceled, so they come back as null, -1 or false.
     */
    protected RequestBuilder(Parcel in) {
        mPublisherId = in.readString();
        mAge = in.readString();
        mZip = in.readString();
        mLongitude = in.readDouble();
        mLatitude = in.readDouble();
        final int genderOrdinal = in.readInt();
        // -1 stands for no gender; any other value indexes Gender.values(), so reordering that
        // enum changes what a parceled ordinal means.
        mGender = (genderOrdinal == -1 ? null : Gender.values()[genderOrdinal]);

        mUserAgent = in.readString();
        mSeen = in.readString();
        mCarrierName = in.readString();
        mPackageName = in.readString();
        mLocal = in.readString();
        mConnexion = in.readString();
        mAdSizeWidth = in.readInt();
        mAdSizeHeight = in.readInt();
        mAdvertisingId = in.readString();
        mVast = in.readString();
        mInfeed = in.readString();
        mParallax = in.readString();
    }


    public Context getContext() {
        return mContext;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    /**
     * Get the longitude
     *
     * @return
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * set the longitude
     *
     * @param mLongitude
     */
    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    /**
     * Never returns null: an unset id becomes the empty string for the s parameter.
     */
    public String getPublisherId() {
        if (mPublisherId == null) {
            return "";
        }
        return mPublisherId;
    }


    /**
     * @return return the Request Type(for instance android_app_json)
     */
    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    /**
     * Set the size of the desired advert.
     *
     * @param width  -> width of the advert
     * @param height -> height desired advert
     */
    public void setAdSize(int width, int height) {
        mAdSizeWidth = width;
        mAdSizeHeight = height;
    }

    /**
     * Converts pixels to dp and truncates the result; for example, 1080 px at density 2.625 gives
     * 411.
     */
    public void setSCWH() {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        mSCHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
        mSCWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        mZip = zip;
    }

    /**
     * get the current user agent
     *
     * @return
     */
    public String getUserAgent() {
        return mUserAgent;
    }


    public String getCarrierName() {
        return mCarrierName;
    }

    public String getLocal() {
        return mLocal;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getConnexion() {
        return mConnexion;
    }

    /**
     * @return Retrieve the ad size width
     */
    public int getAdSizeWidth() {
        return mAdSizeWidth;
    }

    /**
     * @return Retrieve the ad size Height
     */
    public int getAdSizeHeight() {
        return mAdSizeHeight;
    }

    /**
     * Enable Vast
     */

    public void enableVast() {
        mVast = "2";
    }

    public String getVast() {
        return mVast;
    }

    /**
     * @return Url request of parameters pass in
     */
    public String getUrl() {
        // Refreshes the device fields before every build, which is why getUrl needs a live
        // context.
        initialize();


        // Hookup parameters to a new url
        Uri.Builder builder = Uri.parse(System.getProperty("bluestack.adserver.url", "https://adserver.example/"))
                .buildUpon();

        // first part of the request
        // rt flag
        // Request type
        builder.appendQueryParameter("rt", getRequestType());

        // u user agent
        if (mUserAgent != null) {
            builder.appendQueryParameter("u", mUserAgent);
        }

        // publisher security code
        builder.appendQueryParameter("s", getPublisherId());

        // sdk version, mraid container
        builder.appendQueryParameter("v", "6.0.7");
        builder.appendQueryParameter("c_mraid", String.valueOf(1));

        // When ad tracking is limited, both advertising ids are left out and donottrack is 1;
        // otherwise each non-empty id is sent and donottrack is 0.
        final String donottrack = PerfUtils.isLimitAdTrackingEnabled() ? "1" : "0";
        // android advertising id (optional)
        if (mAdvertisingId != null && !mAdvertisingId.isEmpty() && donottrack.equals("0")) {
            builder.appendQueryParameter("o[andadvid]", mAdvertisingId);
        }

        //Huawei advertising oaid id (optional)
        if (mAdvertisingIdOaid != null && !mAdvertisingIdOaid.isEmpty() && donottrack.equals("0")) {
            builder.appendQueryParameter("o[oaid]", mAdvertisingIdOaid);
        }

        builder.appendQueryParameter("donottrack", donottrack);


        // connection type
        builder.appendQueryParameter("connection_type", mConnexion);

        //GPS coordinates
        builder.appendQueryParameter("long", Double.toString(mLongitude));
        builder.appendQueryParameter("lat", Double.toString(mLatitude));

        // age
        if (mAge != null) {
            builder.appendQueryParameter("age", mAge);
        }

        // zip
        if (mZip != null) {
            builder.appendQueryParameter("zip", mZip);
        }

        if (mGender != null) {
            builder.appendQueryParameter("gender", mGender.getGender());
        }

        // Both dimensions must be positive; with the default -1, or with only one dimension set,
        // neither w nor h is sent.
        if (mAdSizeWidth > 0 && mAdSizeHeight > 0) {
            builder.appendQueryParameter("w", mAdSizeWidth + "");
            builder.appendQueryParameter("h", mAdSizeHeight + "");
        }

        if (mVast != null) {
            builder.appendQueryParameter("c_vast", mVast);
        }

        if (mInfeed != null) {
            builder.appendQueryParameter("c_infeed", mInfeed);
        }

        if (mParallax != null) {
            builder.appendQueryParameter("c_parallax", mParallax);
        }

        if (mSCWidth > 0 && mSCHeight > 0) {
            builder.appendQueryParameter("sc_w", mSCWidth + "");
            builder.appendQueryParameter("sc_h", mSCHeight + "");
        }

        // network operator (mcc + mnc)
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // String.valueOf turns a null operator value into the text "null" rather than failing.
            String mccmnc = String.valueOf(telephonyManager.getNetworkOperator());
            builder.appendQueryParameter("mccmnc", mccmnc);
        }

        // screen density
        float pxratio = this.getContext().getResources().getDisplayMetrics().density;
        builder.appendQueryParameter("pxratio", String.valueOf(pxratio));

        // operator name
        if (mCarrierName != null && !mCarrierName.isEmpty()) {
            builder.appendQueryParameter("carrier", mCarrierName);
        }

        // application name
        builder.appendQueryParameter("appName", PerfUtils.getApplicationName(mContext));

        // bundle ID (paquet complet de l'application )
        builder.appendQueryParameter("bundleId", mPackageName);


        // Locale of the system which is used to display the ad
        if (mLocal != null && !mLocal.isEmpty()) {
            builder.appendQueryParameter("locale", mLocal);
        }

        // operation system version
        builder.appendQueryParameter("osVersion", Build.VERSION.RELEASE);

        // Keyword to be sent to the server
        if (mKeyWord != null && !mKeyWord.isEmpty()) {
            builder.appendQueryParameter("tgt", mKeyWord);
        }

        // Mean that the requested ad is going to be of type Video
        if (isVideoContainer) {
            builder.appendQueryParameter("c_video", "1");
        } else {
            builder.appendQueryParameter("c_video", "0");
        }

        // GDPR consent
        String consent = UtilsCmp.getIABConsentSubjectToGDPR(this.getContext());
        builder.appendQueryParameter("gdpr", consent);

        /**
         * We take care of the tcfv 2 consent
         */
        String tcfv2 = UtilsCmp.getConsentStringTCF(this.getContext());
        // The TCF v2 string is sent with a fixed format label, and only when one is stored.
        if (tcfv2 != null) {
            builder.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            builder.appendQueryParameter("consent[1][value]", tcfv2);
        }

        // Any failure while reading the stored consent error is ignored, so the URL is still
        // built.
        try {
            SharedPreferences sharedPreferences =
                    this.getContext().getSharedPreferences("com.madvertise.cmp.pref", Context.MODE_PRIVATE);
            AdSharedPreferences adSharedPreferences = new AdSharedPreferences(this.getContext());
            // The key is specific to the app id and is looked up in the CMP preferences file.
            final String consentErrorKey = "Madvertise_Consent_Failed_" + adSharedPreferences.getAppId();
            String consentError = sharedPreferences.getString(consentErrorKey, null);
            if (consentError != null) {
                builder.appendQueryParameter("consent[1][error]", consentError);
            }
        } catch (Exception e1) {
        }

        if (PerfUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            builder.appendQueryParameter("c_omsdk", "1");
        }

        // Seen Ad part
        String[] seens = mSeen.split(";");
        for (int i = 0; i < seens.length; i++) {
            String[] seenids = seens[i].split("=");
            if (seenids.length == 2) {
                String key = seenids[0];
                String value = seenids[1];
                if (key != null && value != null && !key.equals("") && !value.equals("")) {
                    builder.appendQueryParameter(key, value);
                }
            }
        }

        // model and brand of the device
        try {
            String model = Build.MODEL;
            String brand = Build.BRAND;
            // URLEncoder.encode throws UnsupportedEncodingException only for unknown charsets, and
            // UTF-8 is required on every Java platform.
            builder.appendQueryParameter("model", URLEncoder.encode(model, "UTF-8"));
            builder.appendQueryParameter("brand", URLEncoder.encode(brand, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        // COPPA flag
        final DependencyProvider dependencyProvider = DependencyProvider.INSTANCE;
        // coppa and optout are always sent, as 1 or 0, from the shared privacy settings.
        if (dependencyProvider.getPrivacySettings().isAgeRestricted()) {
            builder.appendQueryParameter("coppa", "1");
        } else {
            builder.appendQueryParameter("coppa", "0");
        }

        // CCPA opt-out flag
        if (dependencyProvider.getPrivacySettings().isOptedOut()) {
            builder.appendQueryParameter("optout", "1");
        } else {
            builder.appendQueryParameter("optout", "0");
        }


        Uri build = builder.build();
        // The built URI passes through UriSanitizer before it is returned as a string.
        build = UriSanitizer.sanitize(build);

        return build.toString();
    }

    public String getAdvertisingId() {
        // Prefers the advertising id; the OAID is returned only when the advertising id is null
        // and an OAID exists. For example, null and "abc" gives "abc", and both null gives null.
        if(this.mAdvertisingId != null || this.mAdvertisingIdOaid == null){
            return this.mAdvertisingId;
        } else {
            return  this.mAdvertisingIdOaid;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPublisherId);
        dest.writeString(mAge);
        dest.writeString(mZip);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
        // A null gender is written as -1 so the reading constructor can tell it apart from ordinal
        // 0.
        dest.writeInt(mGender == null ? -1 : mGender.ordinal());
        dest.writeString(mUserAgent);
        dest.writeString(mSeen);
        dest.writeString(mCarrierName);
        dest.writeString(mPackageName);
        dest.writeString(mLocal);
        dest.writeString(mConnexion);
        dest.writeInt(mAdSizeWidth);
        dest.writeInt(mAdSizeHeight);
        dest.writeString(mAdvertisingId);
        dest.writeString(mVast);
        dest.writeString(mInfeed);
        dest.writeString(mParallax);
    }

    /**
     * Required by the Parcelable contract; each instance it creates goes through the Parcel
     * constructor.
     */
    public static final Creator<RequestBuilder> CREATOR = new Creator<RequestBuilder>() {
        @Override
        public RequestBuilder createFromParcel(Parcel in) {
            return new RequestBuilder(in);
        }

        @Override
        public RequestBuilder[] newArray(int size) {
            return new RequestBuilder[size];
        }
    };

    public String getKeyWord() {
        return mKeyWord;
    }

    public void setKeyWord(String m_keyword) {
        this.mKeyWord = m_keyword;
    }

    public Boolean getVideoContainer() {
        return isVideoContainer;
    }

    public void enableVideo() {
        this.isVideoContainer = true;
    }

    public void enableInfeed() {
        mInfeed = "1";
    }

    public void enableParallax() {
        mParallax = "1";
    }

    @VisibleForTesting
    public String getSeenAdId() {
        return mSeen;
    }
}
