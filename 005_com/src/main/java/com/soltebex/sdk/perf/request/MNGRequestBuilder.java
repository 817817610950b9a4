/*
 * Collects ad request parameters and turns them into the ad server's query URL. Callers construct
 * it with a context, a publisher id and a semicolon-separated custom params string. They then
 * apply setters and enable flags, call loadScreenSize if screen size is wanted, and finally call
 * buildUrl. buildUrl refreshes device info, appends each parameter and returns the sanitized URL
 * string. writeToParcel and the Parcel constructor move the same fields in the same order.
 */
package com.soltebex.sdk.perf.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.http.UriSanitizer;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Contains all the parameters that are required by the adserver to retrieve an
 * Ad matching the request.
 */
public class MNGRequestBuilder implements Parcelable {

    /**
     * Both start at 0.0 and buildUrl always sends them, so a request without location reports
     * long=0.0 and lat=0.0.
     */
    private double longitude;
    private double latitude;

    private String publisherId;
    private Context context;
    private Gender gender;
    private String age;
    private String zip;
    private String carrier;
    private String locale;
    private String requestType;
    private String userAgent;
    private String customParams;
    private String bundleId;
    private String connectionType;
    /**
     * -1 marks an unset size. buildUrl sends w and h only when both are positive.
     */
    private int width = -1;
    private int height = -1;
    private String advertisingId;
    private String target;
    private String vastMode;
    private String infeedMode;
    private String parallaxMode;
    /**
     * False by default, so c_video=0 is sent unless enableVideo was called.
     */
    private Boolean videoEnabled = false;
    private String oaId;
    /**
     * Screen size in density-independent units, filled only by loadScreenSize.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    /**
     * Only the request type gets a default here. Device details are read later, at the start of
     * each buildUrl.
     */
    public MNGRequestBuilder(Context context, String publisherId, String customParams) {
        longitude = 0.0;
        latitude = 0.0;
        this.context = context;
        this.publisherId = publisherId;
        this.customParams = customParams;
        this.requestType = "android_app_json";
    }

    /**
     * Runs on every buildUrl and overwrites the advertising id, user agent, connection type,
     * bundle id and locale with current values. carrier is left unchanged when no telephony
     * service is returned.
     */
    private void loadDeviceInfo() {
        advertisingId = DependencyProvider.INSTANCE.getAdvertisingIdProvider().getAdvertisingId(context);
        loadHuaweiAdId(context);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            carrier = manager.getNetworkOperatorName();
        }
        userAgent = SDKUtils.buildUserAgent();
        connectionType = PerfUtils.getConnectionType(context);
        bundleId = context.getPackageName();
        locale = Locale.getDefault().toString();
    }

    /**
     * Runs only when the mediation class is on the classpath. The reflective calls run on a new
     * thread and every exception is swallowed, so a missing class or failed call leaves oaId
     * unchanged. oaId is written only when isHmsAvailable returns true.
     */
    private void loadHuaweiAdId(final Context appContext) {
        if (SDKUtils.isClass("com.zalnelia.bluestack.mediation.huawei.MNGH")) {
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final Object instance = Class.forName("com.zalnelia.bluestack.mediation.huawei.MNGH")
                                    .getConstructor().newInstance();
                            // Reads the Huawei OAID through the optional mediation adapter.
                            boolean isHmsAvailable = (boolean) instance.getClass().getMethod("isHmsAvailable").invoke(instance);
                            if (isHmsAvailable) {
                                final Method method = instance.getClass().getMethod("getId", Context.class);
                                oaId = (String) method.invoke(instance, appContext);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }.start();

            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Reads must follow exactly the order writeToParcel uses, so a field added to one needs the
     * same position in the other.
     */
    protected MNGRequestBuilder(Parcel in) {
        publisherId = in.readString();
        age = in.readString();
        zip = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        int tmpGender = in.readInt();
        // -1 is the null marker written by writeToParcel; any other value is an index into
        // Gender.values().
        gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        userAgent = in.readString();
        customParams = in.readString();
        carrier = in.readString();
        bundleId = in.readString();
        locale = in.readString();
        connectionType = in.readString();
        width = in.readInt();
        height = in.readInt();
        advertisingId = in.readString();
        vastMode = in.readString();
        infeedMode = in.readString();
        parallaxMode = in.readString();
    }

    public Context getContext() {
        return context;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPublisherId() {
        // Returning an empty string keeps the "s" parameter present even without a publisher id.
        if (this.publisherId == null) {
            return "";
        }
        return this.publisherId;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Pixels are divided by density and truncated; for example, 1080x1920 at density 3.0 gives
     * screenWidth 360 and screenHeight 640.
     */
    public void loadScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float pixelDensity = metrics.density;
        screenHeight = (int) (metrics.heightPixels / pixelDensity);
        screenWidth = (int) (metrics.widthPixels / pixelDensity);
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLocale() {
        return locale;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void enableVast() {
        vastMode = "2";
    }

    public String buildUrl() {

        // Device info is reloaded first so that the values appended below reflect the current
        // device state.
        loadDeviceInfo();

        // The base URL can be replaced through the bluestack.adserver.url system property;
        // otherwise the default is used.
        Uri.Builder urlBase = Uri.parse(System.getProperty("bluestack.adserver.url", "https://adserver.example/")).buildUpon();

        urlBase.appendQueryParameter("rt", this.getRequestType());

        if (userAgent != null) {
            urlBase.appendQueryParameter("u", this.userAgent); // user-agent
        }

        urlBase.appendQueryParameter("s", this.getPublisherId()); // publisher id

        urlBase.appendQueryParameter("v", "5.3.1");

        urlBase.appendQueryParameter("c_mraid", String.valueOf(1));

        // "1" when limit ad tracking is on. In that case neither advertising id nor OAID is
        // appended, and donottrack=1 is sent.
        String trackingSetting = PerfUtils.isLimitAdTrackingEnabled() ? "1" : "0";

        //If Advertising ID is not empty, only if donottrack = 0, o[andadvid]= Advertising ID

        if (advertisingId != null
                && !advertisingId.isEmpty()
                && trackingSetting.equals("0")) {

            urlBase.appendQueryParameter("o[andadvid]", this.advertisingId); // Advertising id

        }

        if (oaId != null
                && !oaId.isEmpty()
                && trackingSetting.equals("0")) {

            urlBase.appendQueryParameter( "o[oaid]", this.oaId); // HUAWEI ID
        }

        urlBase.appendQueryParameter("donottrack", trackingSetting); // Tracking Setting

        //-- DeviceInfo --//
        urlBase.appendQueryParameter("connection_type", connectionType);

        urlBase.appendQueryParameter("long", Double.toString(longitude)); // Longitude
        urlBase.appendQueryParameter("lat", Double.toString(latitude)); // Latitude

        if (age != null) {
            urlBase.appendQueryParameter("age", age); // Consumer age
        }

        if (zip != null) {
            urlBase.appendQueryParameter("zip", zip); // Consumer zip
        }

        if (gender != null) {
            urlBase.appendQueryParameter("gender", gender.getGender()); // Consumer gender
        }

        // Sent only after setSize with two positive values, since both default to -1.
        if (width > 0 && height > 0) {
            urlBase.appendQueryParameter("w", width + "");
            urlBase.appendQueryParameter("h", height + "");
        }

        if (vastMode != null) {
            urlBase.appendQueryParameter("c_vast", vastMode);
        }

        if (infeedMode != null) {
            urlBase.appendQueryParameter("c_infeed", infeedMode);
        }

        if (this.parallaxMode != null) {
            urlBase.appendQueryParameter("c_parallax", parallaxMode);
        }

        // Present only if loadScreenSize ran and gave positive values.
        if (screenWidth > 0 && screenHeight > 0) {
            urlBase.appendQueryParameter("sc_w", screenWidth + "");
            urlBase.appendQueryParameter("sc_h", screenHeight + "");
        }

        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The network operator string from TelephonyManager is sent as mccmnc whenever the service
        // is available.
        if (telephonyManager != null) {
            urlBase.appendQueryParameter("mccmnc", String.valueOf(telephonyManager.getNetworkOperator()));
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Raw display density as a float, for example "2.75".
        urlBase.appendQueryParameter("pxratio", String.valueOf(dm.density));

        if (carrier != null && !carrier.isEmpty()) {
            urlBase.appendQueryParameter("carrier", carrier); // Consumer Mobile Operator
        }

        urlBase.appendQueryParameter("appName", PerfUtils.getApplicationName(context)); // application name
        urlBase.appendQueryParameter("bundleId", bundleId); // application bundle ID

        if (locale != null && !locale.isEmpty()) {
            urlBase.appendQueryParameter("locale", locale); // Consumer locale
        }

        //ANDROID Version
        urlBase.appendQueryParameter("osVersion", Build.VERSION.RELEASE);

        if (target != null && !target.isEmpty()) {
            urlBase.appendQueryParameter("tgt", target); // keywords describing what the user is interested in
        }

        // whether video creatives are accepted
        if (videoEnabled) {
            urlBase.appendQueryParameter("c_video", "1");
        } else {
            urlBase.appendQueryParameter("c_video", "0");
        }

        String iabContent = UtilsCmp.getIABConsentSubjectToGDPR(context);
        // The GDPR value is always appended, whatever the CMP helper returns.
        urlBase.appendQueryParameter("gdpr", iabContent);

        String iabContentStr = UtilsCmp.getConsentStringTCF(context);
        // The TCF consent string and its format label are appended together, and only when a
        // string is stored.
        if (iabContentStr != null) {
            urlBase.appendQueryParameter("consent[1][format]", "IABTCF_TCString");
            urlBase.appendQueryParameter("consent[1][value]", iabContentStr);
        }

        // A recorded consent failure for this app id is passed as consent[1][error]. Any exception
        // while reading prefs is ignored and the parameter is simply skipped.
        try {
            // retrieve consent error from CMP prefs
            SharedPreferences requestPrefs = context.getSharedPreferences("com.madvertise.cmp.pref", Context.MODE_PRIVATE);
            AdSharedPreferences sdkPrefs = new AdSharedPreferences(context);
            String consentError = requestPrefs.getString("Madvertise_Consent_Failed_" + sdkPrefs.getAppId(), null);
            if (consentError != null) {
                urlBase.appendQueryParameter("consent[1][error]", consentError);
            }
        } catch (Exception ignore) {}

        // check if OMSDK is available
        if (PerfUtils.isClass("com.iab.omid.library.madvertise.Omid")) {
            // c_omsdk=1 is added only when the OMID class can be found.
            urlBase.appendQueryParameter("c_omsdk", "1");
        }

        /**
         * Adding custom Params if they are available and not empty
         */
        String[] splittedParams = customParams.split(";");
        // Only pairs with exactly one "=" and non-empty key and value are kept. For
        // "a=1;b=;c=2=3;=x", only a=1 is appended, since "b=" splits to one part, "c=2=3" to
        // three, and "=x" has an empty key.
        for (int i = 0; i < splittedParams.length; i++) {
            String[] keyValueTuple = splittedParams[i].split("=");
            if (keyValueTuple.length == 2) {
                String key = keyValueTuple[0];
                String value = keyValueTuple[1];
                if ((key != null) && (value != null) && (!key.equals("")) && (!value.equals(""))) {
                    urlBase.appendQueryParameter(key, value);
                }
            }
        }

        /**
         * Adding model and brand
         */
        try {
            // UTF-8 is always supported, so the catch should not run; if it did, both model and
            // brand would be skipped.
            urlBase.appendQueryParameter("model", URLEncoder.encode(Build.MODEL, "UTF-8")); // device model
            urlBase.appendQueryParameter("brand", URLEncoder.encode(Build.BRAND, "UTF-8")); // device brand name
        } catch (UnsupportedEncodingException ignore) {
        }

        final DependencyProvider bs = DependencyProvider.INSTANCE;
        // coppa and optout are always sent, each as "1" or "0" from the privacy settings.
        if (bs.getPrivacySettings().isAgeRestricted()) {
            urlBase.appendQueryParameter("coppa", "1");
        } else {
            urlBase.appendQueryParameter("coppa", "0");
        }

        if (bs.getPrivacySettings().isOptedOut()) {
            urlBase.appendQueryParameter("optout", "1");
        } else {
            urlBase.appendQueryParameter("optout", "0");
        }

        // The built URI goes through UriSanitizer before it is returned.
        return UriSanitizer.sanitize(urlBase.build()).toString();
    }

    public String getAdvertisingId() {
        // Falls back to the OAID only when no advertising id was read. For example, advertisingId
        // null with oaId "abc" returns "abc", while an empty advertisingId is returned as is.
        return advertisingId == null && oaId != null
                ? oaId
                : advertisingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(publisherId);
        parcel.writeString(age);
        parcel.writeString(zip);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        // A null gender is written as -1 and restored as null; otherwise the enum ordinal is
        // written, so reordering Gender changes what old parcels decode to.
        parcel.writeInt(gender == null ? -1 : gender.ordinal());
        parcel.writeString(userAgent);
        parcel.writeString(customParams);
        parcel.writeString(carrier);
        parcel.writeString(bundleId);
        parcel.writeString(locale);
        parcel.writeString(connectionType);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(advertisingId);
        parcel.writeString(vastMode);
        parcel.writeString(infeedMode);
        parcel.writeString(parallaxMode);
    }

    /**
     * Parcelable factory that restores through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MNGRequestBuilder> CREATOR = new Creator<MNGRequestBuilder>() {
        @Override
        public MNGRequestBuilder createFromParcel(Parcel source) {
            return new MNGRequestBuilder(source);
        }

        @Override
        public MNGRequestBuilder[] newArray(int size) {
            return new MNGRequestBuilder[size];
        }
    };

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Makes buildUrl send c_video=1.
     */
    public void enableVideo() {
        videoEnabled = true;
    }

    /**
     * Sets the value that buildUrl sends as c_infeed; enableParallax below does the same for
     * c_parallax.
     */
    public void enableInfeed() {
        infeedMode = "1";
    }

    public void enableParallax() {
        parallaxMode = "1";
    }
}
