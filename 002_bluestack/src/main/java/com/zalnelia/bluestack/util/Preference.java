/*
 * Holds user and context values (age, gender, language, keyword, content URL, ad choice position,
 * consent flag, location) and turns them into two outputs. getJson builds a JSON object. It drops
 * age, gender and location when DependencyProvider's privacy settings are restricted, and it
 * always adds a consent object built from the IAB TCF values in default shared preferences, read
 * through UtilsCmp. toMap builds a plain map: it appends the network app key to the keyword and
 * leaves out age and gender when the TCF string gives no consent. setLocation keeps a location
 * only as far as the consent flag and those TCF values allow; otherwise getLocation, getJson and
 * toMap see null.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.zalnelia.bluestack.DependencyProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference {

    /**
     * Four position codes, 1 to 4. mAdChoicePosition starts at 0, which matches none of them,
     * until setAdChoicePosition is called.
     */
    public static final int TOP_LEFT = 1;

    public static final int BOTTOM_RIGHT = 2;

    public static final int BOTTOM_LEFT = 3;

    public static final int TOP_RIGHT = 4;

    //is valid age if not -1
    private int mAge = -1;

    private Location mLocation;
    /*
     * 0: without consent
     * 1: with consent
     * 2: consent checked with IAB TCF
     * 3: consent checked with IAB TCF and publisher restrictions
     */
    private int mConsentFlag = 0;
    private String mLanguage;
    /**
     * Starts as GenderUnknown, which getJson writes as "U". setGender accepts null, and toMap then
     * leaves the gender out.
     */
    private Gender mGender = Gender.GenderUnknown;
    private String mKeyword = null;
    private String mContentUrl;
    private int mAdChoicePosition;

    public int getAge() {
        return mAge;
    }

    public void setAge(int mAge) {
        this.mAge = mAge;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getConsentFlag(){
        return mConsentFlag;
    }

    /**
     * Stores the consent flag and keeps the location when the flag allows it:
     * 1 always, 2 and 3 only when the CMP IAB TCF values give consent.
     */
    public void setLocation(Location mLocation, int mConsentFlag, Context context) {
        // The flag is stored before the switch, so it changes even when the location is not kept.
        // A flag other than 1, 2 or 3, or a failed check, clears the previous location.
        // Exceptions are dropped.
        this.mConsentFlag = mConsentFlag;
        this.mLocation = null;
        try {
            // Example: flag 2 with special feature opt-ins "110" and purpose consents "0100" keeps
            // the location. Opt-ins "10" leave it null.
            switch (mConsentFlag) {
                case 1:
                    this.mLocation = mLocation;
                    break;
                case 2:
                    checkConsentIAB(context,mLocation);
                    break;
                case 3:
                    checkConsent(context, mLocation);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
        }
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender mGender) {
        this.mGender = mGender;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String mKeyword) {
        // Only spaces are removed, so "news, sport" becomes "news,sport". A null argument leaves
        // the previous keyword in place.
        if (mKeyword != null) {
            this.mKeyword = mKeyword.replaceAll(" ", "");
        }
    }

    public void setContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setAdChoicePosition(int position) {
        this.mAdChoicePosition = position;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    /**
     * Keeps the location only when the CMP opted in the first two special features
     * and the purpose consents contain a granted purpose.
     */
    private void checkConsentIAB(Context context,Location location) {
        // Each UtilsCmp getter reads shared preferences again on every call, so each value is read
        // twice here. A missing value leaves the location null, as setLocation already set it.
        if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context) != null
                && UtilsCmp.getIABTCFPurposeConsents(context)!= null){

            // startsWith("11") needs both of the first two characters to be 1: "110" passes and
            // "101" fails. contains("1") passes with a 1 in any position.
            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11")
                    && UtilsCmp.getIABTCFPurposeConsents(context).contains("1")
            ) {

                mLocation = location;

            }
        }
    }

    /**
     * Applies the same two tests as checkConsentIAB, plus both publisher restriction strings. All
     * four values must be present and each must pass; otherwise the location stays null.
     */
    private void checkConsent(Context context,Location location){

        if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context) != null
                && UtilsCmp.getIABTCFPurposeConsents(context)!= null
                && UtilsCmp.getPublisherRestrictions1(context) != null
                && UtilsCmp.getPublisherRestrictions2(context) != null
                ){

            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11")
                    && UtilsCmp.getIABTCFPurposeConsents(context).contains("1")
                    && UtilsCmp.getPublisherRestrictions1(context).contains("1")
                    && UtilsCmp.getPublisherRestrictions2(context).contains("1")
            ) {
                mLocation = location;
            }
        }
    }


    /**
     * String values are added only when present, so absent CMP keys are left out. The integer
     * values are always added, using UtilsCmp's defaults when missing: 1 for gdprApplies, 0 for
     * the others. A JSONException stops the filling and returns whatever was added so far.
     */
    private JSONObject getJsonConsent(Context context) {
        JSONObject consent = new JSONObject();
        try {
            if (UtilsCmp.getConsentStringTCF(context)!=null) {
                consent.put("IABTCF_TCString", UtilsCmp.getConsentStringTCF(context));
            }
            if (UtilsCmp.getIABTCFVendorConsents(context)!=null){
                consent.put("IABTCF_VendorConsents", UtilsCmp.getIABTCFVendorConsents(context));
            }
            if (UtilsCmp.getIABTCFVendorLegitimateInterests(context)!=null) {
                consent.put("IABTCF_VendorLegitimateInterests", UtilsCmp.getIABTCFVendorLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPurposeConsents(context)!=null){
                consent.put("IABTCF_PurposeConsents", UtilsCmp.getIABTCFPurposeConsents(context));
            }
            if (UtilsCmp.getIABTCFPurposeLegitimateInterests(context)!=null){
                consent.put("IABTCF_PurposeLegitimateInterests", UtilsCmp.getIABTCFPurposeLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context)!=null){
                consent.put("IABTCF_SpecialFeaturesOptIns", UtilsCmp.getIABTCFSpecialFeaturesOptIns(context));
            }
            if (UtilsCmp.getIABTCFPublisherConsent(context)!=null){
                consent.put("IABTCF_PublisherConsent", UtilsCmp.getIABTCFPublisherConsent(context));
            }
            if (UtilsCmp.getIABTCFPublisherLegitimateInterests(context)!=null){
                consent.put("IABTCF_PublisherLegitimateInterests", UtilsCmp.getIABTCFPublisherLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context)!=null){
                consent.put("IABTCF_PublisherCustomPurposesConsents", UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context));
            }
            if (UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context)!=null){
                consent.put("IABTCF_PublisherCustomPurposesLegitimateInterests", UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPublisherCC(context)!=null){
                consent.put("IABTCF_PublisherCC", UtilsCmp.getIABTCFPublisherCC(context));
            }
            if (UtilsCmp.getPublisherRestrictions1(context)!=null){
                consent.put("IABTCF_PublisherRestrictions1", UtilsCmp.getPublisherRestrictions1(context));
            }

            if (UtilsCmp.getPublisherRestrictions2(context)!=null){
                consent.put("IABTCF_PublisherRestrictions2", UtilsCmp.getPublisherRestrictions2(context));
            }

           consent.put("IABTCF_gdprApplies", UtilsCmp.getIABTCFgdprApplies(context));
           consent.put("IABTCF_CmpSdkID", UtilsCmp.getIABTCFCmpSdkID(context));
           consent.put("IABTCF_CmpSdkVersion", UtilsCmp.getIABTCFCmpSdkVersion(context));
           consent.put("IABTCF_PolicyVersion", UtilsCmp.getIABTCFPolicyVersion(context));
           consent.put("IABTCF_PurposeOneTreatment", UtilsCmp.getIABTCFPurposeOneTreatment(context));
          consent.put("IABTCF_UseNonStandardStacks", UtilsCmp.getIABTCFUseNonStandardStacks(context));

        } catch (JSONException e) {
        }
        return consent;
    }


    public JSONObject getJson(Context context) {

        JSONObject result = new JSONObject();

        try {
            if (mAge != -1 && !DependencyProvider.INSTANCE.getPrivacySettings().isRestricted()) {
                // Age goes out as a string, so 30 becomes "30". The value -1 means unset and is
                // left out.
                result.put("age", "" + mAge);
            }
            // JSONObject.put with a null value removes the key, so an unset language or keyword
            // does not appear at all.
            result.put("language", mLanguage);
            result.put("keyword", mKeyword);

            // Gender is written only when privacy is not restricted. Male and female map to "M"
            // and "F"; unknown and any other value map to "U".
            if(!DependencyProvider.INSTANCE.getPrivacySettings().isRestricted()) {
                switch (mGender) {
                    case GenderMale:
                        result.put("gender", "M");
                        break;
                    case GenderFemale:
                        result.put("gender", "F");
                        break;
                    case GenderUnknown:
                    default:
                        result.put("gender", "U");
                }
            }
            // Only latitude and longitude are copied; no other field of the Location is sent.
            if (mLocation != null && !DependencyProvider.INSTANCE.getPrivacySettings().isRestricted()) {
                JSONObject location = new JSONObject();
                location.put("lat", mLocation.getLatitude());
                location.put("lon", mLocation.getLongitude());
                result.put("location", location);
            }
            // The consent object is added even when privacy is restricted.
            result.put("consent", getJsonConsent(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Map<String, Object> toMap(@NonNull Context context, @NonNull String networkAppKey) {
        Map<String, Object> preferenceMap = new HashMap<>();
        // Position and consent flag are always present. Position is 0 when setAdChoicePosition was
        // never called.
        preferenceMap.put("adChoicePosition", mAdChoicePosition);
        preferenceMap.put("consentFlag", mConsentFlag);
        preferenceMap.put("keyword", buildKeyword(networkAppKey));
        if (mLocation != null) {
            preferenceMap.put("location", mLocation);
        }
        if (mLanguage != null) {
            preferenceMap.put("language", mLanguage);
        }
        if (mContentUrl != null) {
            preferenceMap.put("contentUrl", mContentUrl);
        }
        // Age and gender are added only when the TCF string decodes with a non-empty vendor or
        // purpose set. Unlike in getJson, age goes in as -1 when unset, and no privacy-restriction
        // check applies to location here.
        if(!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
            preferenceMap.put("age", mAge);
            if (mGender != null) {
                preferenceMap.put("gender", mGender);
            }
        }
        return preferenceMap;
    }

    /**
     * Example: keyword "news,sport" with key "k1" gives "news,sport;k1;". A null or empty keyword
     * gives "k1;".
     */
    private String buildKeyword(@NonNull String networkAppKey) {
        if (mKeyword == null || mKeyword.isEmpty()) {
            return networkAppKey + ";";
        } else {
            return mKeyword + ";" + networkAppKey + ";";
        }
    }

}
