/*
 * Holds per-request targeting settings and turns them into a JSONObject with getJson. setLocation
 * keeps a location only when the consent mode allows it, reading IAB TCF strings through UtilsCmp.
 * getJson drops age, gender and location whenever the privacy mode from DependencyProvider is on,
 * but it always attaches the consent object built from the same UtilsCmp values. The consent check
 * runs only inside setLocation, so a stored location reflects consent as it was at that call.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.location.Location;

import com.zalnelia.bluestack.DependencyProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference {
    /**
     * -1 means no age is set, and getJson then leaves the age out.
     */
    private int mAge = -1;
    /**
     * Last consent mode passed to setLocation; it stays 0 until that method is called.
     */
    private int mConsentFlag = 0;
    private Location mLocation;
    private String mLanguage;
    private String mKeyword = null;
    private Gender mGender = Gender.GenderUnknown;
    /**
     * Defaults to 0, which matches none of the position constants below.
     */
    private int mAdChoicePosition;
    private String mContentUrl;

    public static final int TOP_LEFT = 1;
    public static final int BOTTOM_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int TOP_RIGHT = 4;


    /**
     * Keeps the location only if the special-feature opt-ins start with "11" and the purpose
     * consents contain a "1" anywhere.
     */
    private void checkConsentIAB(Context context , Location location) {

        // The null checks come first so that startsWith and contains are never called on null;
        // each getter is called again for the second test. On failure mLocation is left as it was,
        // which is null because setLocation clears it before calling here.
        boolean b1 = UtilsCmp.getIABTCFSpecialFeaturesOptIns(context)!=null
                && UtilsCmp.getIABTCFPurposeConsents(context)!=null;

        boolean b2 = b1
                && UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11")
                && UtilsCmp.getIABTCFPurposeConsents(context).contains("1");
        if (b2) {
            mLocation = location;
        }
    }

    private void checkConsent(Context context , Location location) {

        // Works like the IAB check, but both publisher restriction strings must also be present
        // and contain a "1". Special features "11", purposes "10", and restrictions "01" and "1"
        // keep the location, while a restriction of "00" drops it.
        boolean b1 = UtilsCmp.getIABTCFSpecialFeaturesOptIns(context)!=null
                && UtilsCmp.getIABTCFPurposeConsents(context)!=null
                && UtilsCmp.getPublisherRestrictions1(context)!=null
                && UtilsCmp.getPublisherRestrictions2(context)!=null;

        boolean b2 = b1
                && UtilsCmp.getIABTCFSpecialFeaturesOptIns(context).startsWith("11")
                && UtilsCmp.getIABTCFPurposeConsents(context).contains("1")
                && UtilsCmp.getPublisherRestrictions1(context).contains("1")
                && UtilsCmp.getPublisherRestrictions2(context).contains("1");
        if (b2) {
            mLocation = location;
        }
    }

    /**
     * Copies each optional TCF string only when its getter returns non-null, then always adds the
     * six remaining values. A JSONException is swallowed, and the object holds whatever was added
     * before it.
     */
    private JSONObject getJsonConsent(Context context) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (UtilsCmp.getConsentStringTCF(context)!=null) {
                jsonObject.put("IABTCF_TCString", UtilsCmp.getConsentStringTCF(context));
            }
            if (UtilsCmp.getIABTCFVendorConsents(context)!=null) {
                jsonObject.put("IABTCF_VendorConsents", UtilsCmp.getIABTCFVendorConsents(context));
            }
            if (UtilsCmp.getIABTCFVendorLegitimateInterests(context)!=null) {
                jsonObject.put("IABTCF_VendorLegitimateInterests", UtilsCmp.getIABTCFVendorLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPurposeConsents(context)!=null) {
                jsonObject.put("IABTCF_PurposeConsents", UtilsCmp.getIABTCFPurposeConsents(context));
            }
            if (UtilsCmp.getIABTCFPurposeLegitimateInterests(context)!=null) {
                jsonObject.put("IABTCF_PurposeLegitimateInterests", UtilsCmp.getIABTCFPurposeLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFSpecialFeaturesOptIns(context)!=null) {
                jsonObject.put("IABTCF_SpecialFeaturesOptIns", UtilsCmp.getIABTCFSpecialFeaturesOptIns(context));
            }
            if (UtilsCmp.getIABTCFPublisherConsent(context)!=null) {
                jsonObject.put("IABTCF_PublisherConsent", UtilsCmp.getIABTCFPublisherConsent(context));
            }
            if (UtilsCmp.getIABTCFPublisherLegitimateInterests(context)!=null) {
                jsonObject.put("IABTCF_PublisherLegitimateInterests", UtilsCmp.getIABTCFPublisherLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context)!=null) {
                jsonObject.put("IABTCF_PublisherCustomPurposesConsents", UtilsCmp.getIABTCFPublisherCustomPurposesConsents(context));
            }
            if (UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context)!=null) {
                jsonObject.put("IABTCF_PublisherCustomPurposesLegitimateInterests", UtilsCmp.getIABTCFPublisherCustomPurposesLegitimateInterests(context));
            }
            if (UtilsCmp.getIABTCFPublisherCC(context)!=null) {
                jsonObject.put("IABTCF_PublisherCC", UtilsCmp.getIABTCFPublisherCC(context));
            }
            if (UtilsCmp.getPublisherRestrictions1(context)!=null) {
                jsonObject.put("IABTCF_PublisherRestrictions1", UtilsCmp.getPublisherRestrictions1(context));
            }
            if (UtilsCmp.getPublisherRestrictions2(context)!=null) {
                jsonObject.put("IABTCF_PublisherRestrictions2", UtilsCmp.getPublisherRestrictions2(context));
            }
            jsonObject.put("IABTCF_gdprApplies", UtilsCmp.getIABTCFgdprApplies(context));
            jsonObject.put("IABTCF_CmpSdkID", UtilsCmp.getIABTCFCmpSdkID(context));
            jsonObject.put("IABTCF_CmpSdkVersion", UtilsCmp.getIABTCFCmpSdkVersion(context));
            jsonObject.put("IABTCF_PolicyVersion", UtilsCmp.getIABTCFPolicyVersion(context));
            jsonObject.put("IABTCF_PurposeOneTreatment", UtilsCmp.getIABTCFPurposeOneTreatment(context));
            jsonObject.put("IABTCF_UseNonStandardStacks", UtilsCmp.getIABTCFUseNonStandardStacks(context));


        } catch (JSONException e) {
        }

        return jsonObject;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        mAge = age;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getConsentFlag() {
        return mConsentFlag;
    }

    /**
     * The consent mode is stored even when the location is rejected. The old location is cleared
     * first, so a refused call never leaves a previous location in place.
     */
    public void setLocation(Location location, int mConsent, Context context) {
        mConsentFlag = mConsent;
        mLocation = null;

        {

            // Unlisted values, including 0, and a failed check leave no location.
            switch (mConsent) {

                // Without consent restriction
                case 1:
                    try {
                        mLocation = location;
                    } catch (Exception ignore) {
                    }
                    break;

                // IAB TCF special feature and purpose consent
                case 2:
                    // Any exception from the consent checks is swallowed, which leaves mLocation
                    // null.
                    try {
                        checkConsentIAB(context, location);
                    } catch (Exception ignore) {
                    }

                    break;

                // IAB TCF consent plus publisher restrictions
                case 3:
                    try {
                        checkConsent(context, location);
                    } catch (Exception ignore) {
                    }
                    break;
            }
        }

    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public String getKeyword() {
        return mKeyword;
    }

    /**
     * Strips space characters only, since the regex is a single space: "sport, news" becomes
     * "sport,news", and tabs stay. A null argument is ignored, so the previous keyword cannot be
     * cleared this way.
     */
    public void setKeyword(String keyword) {
        if (keyword != null) {
            keyword = keyword.replaceAll(" ", "");
            mKeyword = keyword;
        }
    }

    public void setContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setAdChoicePosition(int position) {
        mAdChoicePosition = position;
    }

    public int getAdChoicePosition() {
        return mAdChoicePosition;
    }

    /**
     * Builds a new object on every call; nothing is cached.
     */
    public JSONObject getJson(Context mContext) {

        JSONObject jsonObject = new JSONObject();

        try {

            if (mAge != -1 && !DependencyProvider.INSTANCE.getPrivacySettings().isPrivacyModeOn()) {
                // Age is written as text, so 25 becomes "25".
                jsonObject.put("age", "" + mAge);
            }

            // With org.json, putting a null value removes the key, so an unset language or keyword
            // leaves no entry.
            jsonObject.put("language", mLanguage);
            jsonObject.put("keyword", mKeyword);

            DependencyProvider provider = DependencyProvider.INSTANCE;

            if (!provider.getPrivacySettings().isPrivacyModeOn()) {

                // GenderUnknown falls into the default branch and is sent as "U".
                switch (mGender) {
                    case GenderMale:
                        jsonObject.put("gender", "M");
                        break;

                    case GenderFemale:
                        jsonObject.put("gender", "F");
                        break;

                    default:
                        jsonObject.put("gender", "U");
                        break;
                }
            }

            // Latitude and longitude are nested under "location" as doubles.
            if (mLocation != null && !provider.getPrivacySettings().isPrivacyModeOn()) {
                JSONObject location = new JSONObject();
                location.put("lat", mLocation.getLatitude());
                location.put("lon", mLocation.getLongitude());
                jsonObject.put("location", location);
            }


            // Consent is attached whether or not privacy mode is on.
            jsonObject.put("consent", getJsonConsent(mContext));

        } catch (JSONException e) {
            // On failure the stack trace is printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return jsonObject;
    }
}
