/*
 * Holds the SDK's shared settings, keys and message texts, grouped into nested static classes by
 * area: ad-network ids, tracking payload keys, web service routes, adapter class names and
 * user-facing error strings. WebService has the only code here: its three URL builders join a base
 * URL, the SDK version and a route. Every field except DEBUG_MODE and MARGIN_TOP_PARALEX is a
 * static final primitive or string set from a literal. javac copies such values into each class
 * that uses them, so changing one means recompiling those users too.
 */
package com.zalnelia.bluestack.global;

public class Constants {

    /**
     * Not final, so it is read at run time rather than inlined, and an assignment from any class
     * changes it for the whole process.
     */
    public static boolean DEBUG_MODE = false;

    /**
     * Also mutable and shared process-wide, like DEBUG_MODE.
     */
    public static int MARGIN_TOP_PARALEX = 60;

    public final static long MAX_SAVE_AD_ID = 2592000L;
    public final static int PRIORITY_START = 0;
    /**
     * The -1 NOT_SET values mark a setting that was never given. Being negative, they cannot match
     * PRIORITY_START's 0 or any other non-negative value.
     */
    public final static int CAPPING_NOT_SET = -1;
    public final static int CAPPING_SHIFT_NOT_SET = -1;
    public final static int REFRESH_RATE_NOT_SET = -1;
    /**
     * Together with DEFAULT_HEIGHT this gives a 320 by 50 size, written "320x50" when
     * KEYWORD_SPLIT_SIZE is placed between the two numbers.
     */
    public final static int DEFAULT_WIDTH = 320;

    public final static int DEFAULT_HEIGHT = 50;
    /**
     * DEFAULT_GLOBAL_TIME_OUT is three times DEFAULT_TIME_OUT (3000 against 1000), and
     * TIMEOUT_DELAY (750) sits below both.
     */
    public final static int DEFAULT_TIME_OUT = 1000;
    public final static int DEFAULT_GLOBAL_TIME_OUT = 3000;
    /**
     * These three match the standard HTTP status codes Not Modified, OK and Bad Request, so they
     * can be compared with a response code directly.
     */
    public final static int STATUS_DISPATCHER_NOT_MODIFIED = 304;
    public final static int STATUS_CODE_OK = 200;
    public final static int STATUS_BAD_REQUEST = 400;
    public final static int TIMEOUT_DELAY = 750;
    /**
     * AD_MAX_HEIGHT_250 and AD_MAX_250 hold the same number, so checks against either give the
     * same result.
     */
    public final static int AD_MAX_HEIGHT_250 = 250;
    public final static int AD_MAX_200 = 200;
    public final static int AD_MAX_250 = 250;
    public final static int AD_MAX_HEIGHT_300 = 300;
    public final static int AD_MAX_ICON_SIZE = 130;
    public final static int AD_MAX_HEIGHT_90 = 90;
    public final static int TIME_OUT_HB = 1100;
    public final static int MAX_EVENT_SEND = 2;
    public final static int RAND_MAX = 100000;
    /**
     * Factor between seconds and milliseconds: 3 seconds times 1000 gives 3000 milliseconds.
     */
    public final static int CONV_MILL_SECONDE = 1000;
    public final static int AD_MAX_HEIGHT_50 = 50;
    /**
     * Feeds every URL built in WebService, so changing it changes the path of every dispatcher
     * request.
     */
    public final static String SDK_VERSION = "v6.0.7";

    /**
     * The three single-character separators ";", "x" and "=" have no special meaning in a regular
     * expression, so String.split treats them literally.
     */
    public final static String KEYWORD_SPLIT_CHAR = ";";
    public final static String KEYWORD_SPLIT_SIZE = "x";

    public final static String TAG_PERF_MCC = "mccmnc";
    public final static String TYPE_SEMANTIC = "semantic=";
    public final static String TAG_PERF_PX = "pxratio";
    /**
     * Each KEYWORD_ value ends in "=". Appending a value v to KEYWORD_SAS_P gives "sas_p=v", and
     * splitting on KEY_VALUE_SPLIT_CHAR yields "sas_p" and "v" again.
     */
    public final static String KEYWORD_SAS_P = "sas_p=";
    public final static String KEYWORD_FACE_TOKEN = "fb_bt=";
    public final static String KEYWORD_FACE_PID = "fb_pid=";
    public final static String KEYWORD_FACE_PROP = "fb_prop=";
    public final static String KEYWORD_BHB_TOKEN = "bhb_tk=";
    public final static String KEYWORD_SAS_C = "sas_c=";
    /**
     * Unlike the other KEYWORD_ entries, this one has no trailing "=".
     */
    public final static String KEYWORD_LOCATION = "params";
    public final static String KEYWORD_CRITEO_P = "criteo_p=";
    public final static String KEYWORD_CRITEO_DU = "criteo_du=";
    /**
     * FB_BIDD_SDK and FB_SDK hold the same string, so an equality test against one also matches
     * the other.
     */
    public final static String IMPROVE_DIGITAL_SDK = "improveDigital";
    public final static String ADMOB_SDK = "adMob";
    public final static String CRITEO_SDK = "criteo";
    public final static String FB_BIDD_SDK = "FBInAppBidding";
    public final static String FB_BI_SDK = "madvertise-ssp";
    public final static String APS_SDK = "AmazonAPS";
    public final static String SAS_SDK = "smartAdserverRtbHBinApp";
    public final static String FB_SDK = "FBInAppBidding";
    public final static String PERF_SDK = "mngperf";

    public final static String INITV = "386E3AC0000C0A080123456789ABCDEF";

    public final static String KEYWORD_CRITEO_B  = "criteo_tk=";

    public final static String KEY_VALUE_SPLIT_CHAR = "=";
    /**
     * Unlike "=", the bracket strings are regex metacharacters. Passing "[" alone to String.split
     * throws PatternSyntaxException unless it is quoted, for example with Pattern.quote.
     */
    public final static String KEY_VALUE_SPLIT_CHAR_D = "[";
    public final static String KEY_VALUE_SPLIT_CHAR_G = "]";
    public final static String IN_APP_BIDDING = "banner-inapp-bidding";
    public final static String IN_APP_BIDDING_INTER = "interstitial-inapp-bidding";
    public final static String IN_APP_BIDDING_VIDEO = "rewardedvideo";
    /**
     * A SimpleDateFormat pattern for day-name, day, month-name, four-digit year, 24-hour time and
     * zone, the shape of HTTP date headers such as Expires. EEE and MMM are locale-dependent, so
     * parsing English text needs an English Locale.
     */
    public final static String DATE_FORMAT_KEY = "EEE, dd MMM yyyy HH:mm:ss z";
    public final static String MODE_DEBUG_OFF = "0";

    /**
     * Criteo repeats several of these strings (createBanner, createInterstitial, createInfeed,
     * createNative) with equal values.
     */
    public final static String CREATE_BANNER = "createBanner";
    public final static String CREATE_INFEED = "createInfeed";
    public final static String CREATE_INTERSTITIAL = "createInterstitial";
    public final static String CREATE_REWARDED_VIDEO = "createRewardedVideo";
    public final static String CREATE_NATIVE = "createNative";
    public final static String CREATE_THUMBNAIL = "createThumbnail";
    public final static String CREATE_SYNC = "createSync";
    public final static String CREATE_APP_OPEN = "createAppOpen";
    public final static String APPS_FIRE_DEF_COLOR = "#ff0097";
    /**
     * Equal to Android's Manifest.permission strings for fine and coarse location.
     */
    public final static String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * A String.format template with four positional arguments: %1$s after "Android", %2$s and %3$s
     * before "Build/", and %4$s after it. Callers must pass all four in that order.
     */
    public final static String USER_AGENT_PATTERN = "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    /**
     * These flags are the strings "1" and "0", not ints, so they must be compared with equals
     * against other strings.
     */
    public final static String TRACKING_ON = "1";
    public final static String TRACKING_OFF = "0";
    public final static String IN_ALL_ON = "1";

    /**
     * Bare file names with no directory part.
     */
    public static final String OM_FILE_NAME = "omsdk-v1.js";
    public static final String MRAID_FILE_NAME = "mraid.js";
    public static final String SYNC_FILE_NAME = "synccore.js";
    public static final String SYNC_FILE_TAG = "sync";
    /**
     * The ad kinds are numbered 1 to 5, and NOT_ACTIVE's -1 lies outside that range, so it can
     * never be mistaken for a kind.
     */
    public final static int NOT_ACTIVE = -1;
    public final static int IS_BANNER = 1;
    public final static int IS_INTERSTITIAL = 2;
    public final static int IS_INFEED = 3;
    public final static int IS_REWARDED = 4;
    public final static int IS_NATIVE = 5;
    public static final String IS_CROSS_PLATFORM_NATIVE_AD = "IsCrossPlatformNativeAd";

    /**
     * OMID_PRTNER_TAG and OMID_PRTNER_VER are key names, while OMID_PRTNER_NAME is a value.
     */
    public static class OM_SDK {
        public static final String OMID_PRTNER_NAME = "Madvertise";
        public static final String OMID_PRTNER_TAG = "omidPartnerName";
        public static final String OMID_PRTNER_VER = "omidPartnerVersion";
    }

    /**
     * TIME_OUT and TIME_OUT_MESG carry identical text.
     */
    public static class Message {
        public final static String SMART_ID_ERR = "Verify your Smart Ids";
        public final static String TIME_OUT = "Time Out";
        public final static String BANNER_NULL = "Banner AdUnit NULL";
        public final static String INFEED_NULL = "Infeed AdUnit NULL";
        public final static String INTER_NULL = "Interstitial AdUnit NULL";
        public final static String ID_NULL = "AdUnit Id NULL";
        public final static String VID_NULL = "Video AdUnit NULL";
        public final static String FAIL_LOAD = "Failed To Load";
        public final static String TIME_OUT_MESG = "Time Out";
    }

    public static class Fail {
        public static final String INFEED_FAIL = "Infeed Did Fail";
        public static final String INTER_FAIL = "Interstitial Did Fail";
        public static final String BANNER_FAIL = "Banner Did Fail";
        public static final String VIDEO_FAIL = "Rewarded Video Did Fail";
        public static final String NATIVE_FAIL = "Native Did Fail";
    }

    /**
     * Method names kept as strings, so the compiler cannot check them; if the target methods are
     * renamed, these must change by hand.
     */
    public static class Criteo {
        public static final String RELEASE_MEMORY = "releaseMemory";
        public static final String CREATE_BANNER = "createBanner";
        public static final String CREATE_INTER = "createInterstitial";
        public static final String CREATE_INFEED = "createInfeed";
        public static final String CREATE_NATIVE = "createNative";
        public static final String BUILD_BANNER = "bannerBuildCriteo";
        public static final String BUILD_INTER = "interstitialBuildCriteo";
        public static final String BUILD_INFEED = "infeedBuildCriteo";
        public static final String BUILD_NATIVE = "nativeAdBuildCriteo";
        public static final String SHOW_INTER = "show";
        public static final String IS_LOAD_INTER = "isAdLoaded";
    }


    public static final String BROADCAST_TAG = "message";

    /**
     * Display names whose exact text, case and spacing included, is what an equality check
     * compares.
     */
    public static class GdprVendors{
        public final static String dfp = "Google Mobile Ads";
        public final static String Mopub = "Mopub";
        public final static String AdColony = "AdColony";
        public final static String appLovin = "AppLovin";
        public final static String retency = "Retency";
        public final static String facebookAudience = "Facebook Audience Network";
        public final static String amazonPublisherService = "Amazon Advertising";

    }

    /**
     * Key and value of a non-personalized-ads flag, both strings.
     */
    public static class DFP {
        public final static String NPA_TAG = "npa";
        public final static String NPA_VALUE = "1";
    }

    public static class WebService {

        public final static String BASE_URL = "https://dispatcher.example/";
        public final static String CURRENCY_EUR = "EUR";
        public final static String EXPIRES_KEY = "Expires";
        public final static String ADVERTISING_ID = "android-id";
        /**
         * Reads the bluestack.dispatcher.url system property on every call, falling back to
         * BASE_URL, then appends the version with every "-SNAPSHOT" removed, a "/" and the route.
         * With the property unset and route "r", the result is BASE_URL + SDK_VERSION + "/r". The
         * base must end in "/", since nothing is inserted before the version.
         */
        public static String initUrl(String pRouteName){
            return System.getProperty("bluestack.dispatcher.url", BASE_URL) + SDK_VERSION.replace("-SNAPSHOT", "") + "/" + pRouteName;
        }
        /**
         * Same construction as initUrl, with "/event/" between the version and the route.
         */
        public static String eventUrl(String pRouteName){
            return System.getProperty("bluestack.dispatcher.url", BASE_URL) + SDK_VERSION.replace("-SNAPSHOT", "") + "/event/" + pRouteName;
        }
        /**
         * Same again, with "/adrequest-adn/" as the middle segment.
         */
        public static String adrequestUrl(String pRouteName){
            return System.getProperty("bluestack.dispatcher.url", BASE_URL) + SDK_VERSION.replace("-SNAPSHOT", "") + "/adrequest-adn/" + pRouteName;
        }
        /**
         * Header names whose values give resync intervals.
         */
        public static final String AD_REQUEST_RSY_INTERVAL = "Adrequest-Rsync-Interval";
        public static final String AD_EVENT_RSY_INTERVAL = "Event-Rsync-Interval";
        /**
         * SEND_REQUEST_TIME_OUT is three times DISPATCHER_REQUEST_TIMEOUT (15000 against 5000).
         */
        public static final int SEND_REQUEST_TIME_OUT = 15000;
        public static final int DISPATCHER_REQUEST_TIMEOUT = 5000;

    }

    /**
     * Fully qualified class names in the form Class.forName expects. They are plain strings, so
     * moving or renaming a listed class breaks the match without a compile error.
     */
    public static class Library {
        public final static String FB = "com.facebook.ads.AudienceNetworkAds";
        public final static String EQUATIV = "com.zalnelia.bluestack.mediation.EquativAdapter";
        public final static String AD_MANAGER = "com.zalnelia.bluestack.mediation.AdManagerAdapter";
        public final static String AD_MOB = "com.zalnelia.bluestack.mediation.AdMobAdapter";
        public final static String BIDDING = "com.zalnelia.bluestack.mediation.BiddingAdapter";
        public final static String IN_APP_BIDDING = "com.zalnelia.bluestack.mediation.InAppHeaderBiddingAdapter";
        public final static String PERF = "com.zalnelia.bluestack.mediation.PerfAdapter";
        public final static String AD_MOB_INITIALIZER = "com.zalnelia.bluestack.mediation.AdMobAdapterInitializer";
        public final static String PREBID_INITIALIZER = "com.zalnelia.bluestack.mediation.PrebidAdapterInitializer";
        public final static String ADVERTISING = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        public final static String AMAZON = "com.amazon.device.ads.DTBAdUtil";
        public final static String OGURY =   "io.presage.Presage";
        public final static String ADCOLONY = "com.adcolony.sdk.AdColony";
        public final static String CRITEO = "com.criteo.publisher.Criteo";
        public final static String OM_SDK = "com.iab.omid.library.madvertise.Omid";
        public final static String RETENCY = "com.retency.RetencySDK";
        public final static String DATA_LOCATION = "com.madvertiselocation.MadvertiseLocation";
        public static final String AMAZON_APS = "com.amazon.device.ads.DTBAdRequest";
        public static final String SYNC =  "tv.sync.syncdisplay.SyncClient";
        public static final String ADCOLONY_MID =  "com.zalnelia.bluestack.mediation.adcolony.MAdvertiseAdColonyAdapter";
        public static final String OGURY_MID = "com.zalnelia.bluestack.mediation.ogury.MNGOguryAdapter";
        public static final String HUAWEI_MID =  "com.zalnelia.bluestack.mediation.huawei.MNGH";
        public static final String CRITEO_INT =  "com.zalnelia.bluestack.mediation.criteo.BluestackCriteoInit";
        /**
         * The last four entries are method names, not class names.
         */
        public static final String HUAWEI_OID = "getAdvertisingOAIDId";
        public static final String HUAWEI_LIMIT_OID = "getLimitAdTrackingEnabled";
        public static final String HUAWEI_ID_OID = "getId";
        public static final String HUAWEI_HMS_AVAILABLE = "isHmsAvailable";
    }

    public static class Tracking  {
        /**
         * RRQUEST_PLACEMNT and RRQUEST_ELEMENTS_POSITION are both "p", and RRQUEST_NUMBER and
         * RRQUEST_ELEMENTS_REQUEST_TIMES are both "n". Written into one map, the later put
         * overwrites the earlier.
         */
        public final static String RRQUEST_PLACEMNT = "p";
        public final static String RRQUEST_NUMBER = "n";
        public final static String RRQUEST_ELEMENTS = "e";
        public final static String RRQUEST_ELEMENTS_AD_SERVER = "a";
        public final static String RRQUEST_ELEMENTS_POSITION = "p";
        public final static String RRQUEST_ELEMENTS_STATUS = "s";
        public final static String RRQUEST_ELEMENTS_REQUEST_TIMES = "n";
        /**
         * These int statuses use the same numbers, 1 to 3, as the string values STATUS_SUCCESS,
         * STATUS_NO_AD and STATUS_TIMEOUT.
         */
        public final static int RRQUEST_STATUS_SUCCESS = 1;
        public final static int RRQUEST_STATUS_NO_AD  = 2;
        public final static int RRQUEST_STATUS_FAILED_WITH_TIMEOUT  = 3;

        public final static String APP_ID = "appid";
        public final static String TAG_PARALLAX = "parallax";
        public final static String APP_NAME = "appName";
        /**
         * A -1 sentinel, like the NOT_SET values at the top of the class.
         */
        public final static int SEND_DELAY_INIT = -1;

        public final static String VERSION = "version";
        public final static String PACKAGE = "bundleId";
        public final static String OS = "os";
        public static final String OS_VERSION = "osVersion";
        public final static String ANDROID = "Android";
        public final static String USER_AGENT = "ua";
        public final static String DEVEICE_ID = "deviceId";
        public final static String LOCALE = "locale";
        public final static String EVENT = "event";
        public final static String PLACEMENT_ID = "placementId";
        public final static String METHODE = "method";
        public final static String CONNEXION = "connexion";
        public static final String CARRIER_NAME = "carrier_name";

        // central capping
        public final static String CURRENT_CAPPING = "currentCapping";
        public final static String MAX_CAPPING = "maxCapping";
        public final static String PREFERENCES = "preferences";
        public final static String AGE = "age";
        public final static String LANGUAGE = "language";
        public final static String KEYWORD = "keyword";
        public final static String GENDER = "gender";
        /**
         * One-letter codes, with "U" for a gender that is not given.
         */
        public final static String GENDER_MALE = "M";
        public final static String GENDER_FEMALE = "F";
        public final static String GENDER_UNKONOWN = "U";
        public final static String LOCATION = "location";
        public final static String LAT = "lat";
        public final static String LON = "lon";
        public static final String STACK = "stack";
        public static final String AD_SERVER = "adserver";
        public static final String AD_ADAPTER = "adapter";
        public static final String PRIORITY = "priority";
        public static final String TIME_OUT = "timeout";
        public static final String START = "start";
        public static final String END = "end";
        public static final String DURATION = "duration";
        public static final String STATUS = "status";
        public static final String TAG_HB = "hb";
        /**
         * The quoted 'T' is printed literally, and Z prints a numeric offset without a colon, such
         * as +0100.
         */
        public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
        /**
         * "1", "2" and "3" each appear under several names in this class, so a status string alone
         * does not show which set it came from.
         */
        public static final String STATUS_SUCCESS = "1";
        public static final String STATUS_NO_AD = "2";
        public static final String STATUS_TIMEOUT = "3";
        public static final String EVENT_STATUS = "status";
        public static final String EVENT_FRAME = "frame";
        public static final String EVENT_WIDTH ="w";
        public static final String EVENT_HEIGHT ="h";
        public static final String EVENT_AUTODISPLAY ="autoDisplay";
        public static final String EVENT_STATUS_BID_OUT = "3"; //no response (exceed timeout)
        public static final String EVENT_STATUS_BID_NOT = "2";  //no bid (no response,no fill), no-bid (wrong placementId is not included)
        public static final String EVENT_STATUS_BID_OK = "1";   //ok, ad-response (success, fill), bid (bidid not null, bidPrize >0, formatId, dealID)
        public static final String EVENT_STATUS_KO = "-1";   //Network requirement not reached
        /**
         * EVENT_STATUS_OK equals EVENT_STATUS_BID_OK. Likewise, WRONG_PLACEMENT_ID equals BID_NOT
         * and CAPPED equals BID_OUT.
         */
        public static final String EVENT_STATUS_OK = "1";
        public static final String EVENT_STATUS_WRONG_PLACEMENT_ID = "2";  //incorrect placement ID
        public static final String EVENT_STATUS_CAPPED = "3"; //capped ad
        public static final String EVENT_STATUS_NO_INTERNET = "5"; //no internet connection
        public static final String EVENT_STATUS_MISSING_ADAPTER = "7"; //adapter missing what adn for
        public static final String EVENT_STATUS_IGNORED = "8"; // ignore the event cause by caping,tring to fire  IMPRESSION_IMPRESSION again,  or capping reach (if menbeer capping reach we need to track them)
        public static final String EVENT_STATUS_EVENT_INCOMPLETE = "9"; //do not send the event any of this (caping not loaded
        public static final String EVENT_STATUS_EVENT_BLOCKED_BY_GDPR = "10";
        /**
         * "11" is a two-character string, distinct from the "1" values around it when compared
         * with equals.
         */
        public static final String SPECIAL_FEACTURES_ON = "11";

        public static final String PURPOSE_ON = "1";

        // GDPR
        public static final String GDPR_UID_ACTIVE = "1";
        public static final String CONSENT = "consent";

        /**
         * Plain payload key, like the other Tracking key strings.
         */
        public static final String NAME = "name";

    }
}
