/*
 * Holds string constants for configuration key names, network identifiers and size labels. The
 * class has no methods, so each value matters only where other code reads it. Several constants
 * share one value, and some keys appear in both a hyphenated and a camelCase spelling. When adding
 * a key, match the exact spelling of the data it will be looked up in.
 */
package com.zalnelia.bluestack.util;

public class Parameter {

    // Ad Servers
    public static final String Sync = "sync";
    public static final String SYNC_APP_ID = "appId";
    public static final String SYNC_API_URL = "apiUrl";

    public static final String SYNC_ACR = "acr";
    public static final String SYNC_BUFFER_INJECTION = "bufferInjection";

    /**
     * Case styles differ between identifier values: all lowercase in this group, capitalized in
     * others below. Java string equality is case-sensitive, so two values that differ only in case
     * are distinct keys.
     */
    public static final String BID_MACHINE = "bidmachine";
    public static final String APP_LOVIN = "applovin";
    public static final String DFP = "dfp";
    public static final String AdMob = "adMob";
    public static final String ImproveDigital = "improveDigital";

    public static final String Fb = "fb";

    public static final String Flurry = "flurry";

    public static final String Ogury = "ogury";
    public static final String SmartAdServer = "smartAdServer";
    public static final String MopubMarketplace = "mopubMarketplace";

    public static final String AdColony = "AdColony";


    public static final String AppLovin = "AppLovin";
    public static final String Mngperf = "mngperf";

    public static final String AppsFire = "appsFire";


    /**
     * Shares the value "id" with another constant further down, so both name the same key.
     */
    public static final String PlacementsId = "id";
    public static final String Placements = "placements";
    public static final String AdUnits = "adunits";

    public static final String INIT = "init";

    public static final String Adservers = "adservers";

    public static final String SmartAdServerHB = "smartAdserverRtbHBinApp";
    public static final String FaceBookHB = "FBInAppBidding";
    public static final String APSAMAZON = "AmazonAPS";
    public static final String CRITEO = "criteo";

    public static final String Priority = "priority";
    public static final String PageId = "pageId";
    public static final String SiteId = "siteId";

    /**
     * A hyphenated spelling, next to camelCase keys such as formatId. The capping group below
     * keeps both forms of the same words.
     */
    public static final String RefreshRate = "refresh-rate";
    public static final String FormatId = "formatId";
    public static final String Params = "params";
    public static final String PlacementId = "placementId";
    public static final String PlacementIdFB = "placement_id"; //FB dispatcher uses placement_id
    public static final String PropertyFB = "property_id";
    public static final String UnitId = "unitId";
    /**
     * This constant and the next one both hold "s", so they name the same key.
     */
    public static final String PerfId = "s";
    public static final String AppsFireKey = "s";
    public static final String TimeOut = "timeout";

    /**
     * Capping and CappingTag both hold "capping". Each later Tag constant is the camelCase form of
     * the hyphenated key just before it, e.g. "capping-shift" and "cappingShift".
     */
    public static final String Capping = "capping";
    public static final String CappingTag = "capping";
    public static final String CappingShift = "capping-shift";
    public static final String CappingShiftTag = "cappingShift";
    public static final String CappingPeriod = "capping-period";
    public static final String CappingPeriodTag = "cappingPeriod";
    public static final String CappingPeriodDelay = "capping-period-delay";

    public static final String Debug = "debug";
    public static final String Keywords = "keywords";
    public static final String ForceSize = "forceSize";
    public static final String ForceSizeW = "w";
    public static final String ForceSizeH = "h";

    public static final String Adapter = "adapter";
    public static final String AmazonAppKey = "appKey";

    /**
     * Uppercase and snake_case values like these differ from the camelCase style of most keys
     * here. Keep them exactly as written when matching.
     */
    public static final String FlurryApiKey = "FLURRY_API_KEY";
    public static final String PUBLISHER_ID = "publisherId";

    public static final String FlurryAdSpace = "ADSPACEID";

    public static final String OguryKey = "presage_key";

    public static final String ContentUrl = "contentUrl";

    public static final String InAll = "inall";
    /**
     * GDPR_UID and GDPR differ only by the "_uid" suffix, so they are two separate keys.
     */
    public static final String GDPR_UID = "gdpr_uid";
    public static final String GDPR = "gdpr";
    public static final String TIMEOUTMS = "timeoutms";

    public static final String MopubId = "id";

    public static final String AppLovinID = "zoneId";

    public static final String URLCriteo = "crt_displayUrl";
    public static final String CRTCPM = "crt_cpm";

    public static final String AdUnitId = "adUnitId";
    public static final String SlotUUID = "SlotUUID";
    public static final String SlotSize = "SlotSize";
    /**
     * Six size labels, each made of two numbers joined by "x". ForceSizeW and ForceSizeH above are
     * separate single-letter keys instead.
     */
    public static final String CriteoBanner_320x160 = "320x160";
    public static final String CriteoBanner_320x100 = "320x100";
    public static final String CriteoBanner_320x50 = "320x50";
    public static final String CriteoBanner_300x250 = "300x250";
    public static final String CriteoBanner_728x90 = "728x90";
    public static final String CriteoBanner_320x480 = "320x480";

    public static final String AdColonyAppId = "APP_ID";
    public static final String AdColonyZoneId = "ZONE_ID";

    public static final String NetworkId = "networkId";
    public static final String HB = "hb";

    public static final String CheckConsent = "checkConsent";

    public static final String IsStaticPlacement = "isStaticPlacement";
    public static final String CoppaCompliant = "coppaCompliant";
    public static final String PREBID = "prebid";
}
