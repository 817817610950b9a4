/*
 * Reads IAB TCF consent values that a CMP stores in the app's default shared preferences, and
 * turns some of them into consent decisions. Each string getter returns null when its key is
 * missing or the read throws. The integer getters return a fixed default when the key is missing.
 * Two predicates decide whether to act as if there were no consent. One also honours the limited
 * ad tracking setting from PerfUtils and decodes through the shared TCFManager. The other decodes
 * with TCString directly and also treats a missing decoding library as no consent. isGDPRApplies
 * prefers the CMP's gdprApplies record and falls back to the dispatcher configuration from
 * DependencyProvider.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

public class UtilsCmp {

    /**
     * Tag for the debug lines written by isGDPRApplies.
     */
    private static final String TAG = "ConsentManager";


    /**
     * Any exception yields null, just like a missing key, so callers cannot tell the two apart.
     */
    public static String getConsentStringTCF(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_TCString", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    // returns true when tracking has to be treated as without consent
    public static boolean getDecodeConsentStringTCFTrack(Context context) {

        try {
            String limitAppTrack = PerfUtils.isLimitAdTrackingEnabled() ? "1" : "0";
            if (limitAppTrack.equals("1")) { // limited ad tracking counts as no consent
                return true;

            } else {

                if (context != null) {


                    // The string is read twice, once for the null check and once to decode. The
                    // method reports consent (false) only when the string exists, decodes to a
                    // non-null result whose two sets are both non-null, and at least one set is
                    // non-empty. Example: an empty vendor set with a non-empty purpose set gives
                    // false; two empty sets give true.
                    if (getConsentStringTCF(context) != null) {
                        TCString decode = TCFManager.sharedInstance.decodedTCF(getConsentStringTCF(context));
                        if (decode != null) {
                            if (decode.getVendorConsent() != null) {
                                if (decode.getPurposesConsent() != null) {


                                    if (!(decode.getVendorConsent().isEmpty() && decode.getPurposesConsent().isEmpty())) {
                                        return false;


                                    } else {
                                        return true;
                                    }

                                } else {
                                    return true;
                                }

                            } else {
                                return true;
                            }

                        } else {
                            return true;
                        }

                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }

        } catch (Exception e) {

            // Any failure, whether in the limited ad tracking lookup or in decoding, counts as no
            // consent.
            return true;

        }
    }


    // lighter version that decodes the TCF string directly,
    // without the shared TCFManager
    public static boolean getDecodeConsentStringTCFOnly(Context context) {
        // Nullability check.
        if (context != null) {

            try {


                // Retrieve the IAB TCF v2 consent string from Shared Preferences.
                String consentString = getConsentStringTCF(context);

                // If the consent string is missing, return true.
                if (consentString == null) {
                    return true;
                }

                // If the consent string is not null, decode it using the IAB TCF v2 library.
                TCString decode = TCString.decode(consentString);

                // Check that vendor consent and purposes consent are present.
                if (decode.getVendorConsent() != null) {

                    // Unlike the tracking variant, this method ignores the limited ad tracking
                    // setting and never tests decode for null. A null result throws on the call
                    // above, is caught, and gives true.
                    if (decode.getPurposesConsent() != null) {


                        if (!(decode.getVendorConsent().isEmpty() && decode.getPurposesConsent().isEmpty())) {
                            // At least one of them is not empty.

                            return false;
                        } else {
                            return true;
                        }

                    } else {
                        return true;
                    }

                } else {
                    return true;
                }
            } catch (NoClassDefFoundError | Exception e) {
                // Decoding failed or the TCF library is not available.
                return true;
            }
        } else {
            // Nullability check.
            return true;
        }
    }



    /**
     * Same shape as the other string getters: the stored value, or null when the key is absent or
     * any exception is thrown. That includes the ClassCastException getString throws when the key
     * holds a non-string value.
     */
    public static String getIABTCFVendorConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_VendorConsents", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFVendorLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_VendorLegitimateInterests", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFPurposeConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PurposeConsents", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFPurposeLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PurposeLegitimateInterests", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFSpecialFeaturesOptIns(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_SpecialFeaturesOptIns", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFPublisherConsent(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherConsent", null);
        }
        catch (Exception e){
            return  null;
        }

    }

    public static String getIABTCFPublisherLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherLegitimateInterests", null);
        }
        catch (Exception e){
            return null;
        }

    }

    public static String getIABTCFPublisherCustomPurposesConsents(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCustomPurposesConsents", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getIABTCFPublisherCustomPurposesLegitimateInterests(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCustomPurposesLegitimateInterests", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    /**
     * Returns 0 when the key is absent. There is no catch here, so a read error reaches the
     * caller.
     */
    public static int getIABTCFCmpSdkID(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_CmpSdkID", 0);
    }

    /**
     * Tries a long first. When the stored value is an int, getLong throws ClassCastException and
     * the value is read as an int instead, so a stored int 3 returns 3L.
     */
    public static long getIABTCFCmpSdkVersion(Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong("IABTCF_CmpSdkVersion", 0L);
        }
        catch (ClassCastException classCastException){
            return  PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("IABTCF_CmpSdkVersion", 0);

        }
    }

    public static int getIABTCFPolicyVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_PolicyVersion", 0);
    }

    /**
     * Defaults to 1 when the key is absent, so getJsonConsent reports GDPR as applying.
     * isGDPRApplies instead falls back to the dispatcher configuration.
     */
    public static int getIABTCFgdprApplies(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_gdprApplies", 1);
    }

    public static String getIABTCFPublisherCC(Context context) {

        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCC", null);
        }
        catch (Exception e){
            return  null;
        }

    }

    public static int getIABTCFPurposeOneTreatment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_PurposeOneTreatment", 0);
    }

    public static int getIABTCFUseNonStandardStacks(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_UseNonStandardStacks", 0);
    }


    /**
     * Together with getPublisherRestrictions2, used by Preference.checkConsent, which needs both
     * values present and each containing a 1.
     */
    public static String getPublisherRestrictions1 (Context context) {
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherRestrictions1", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    public static String getPublisherRestrictions2 (Context context) {
        try
        {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherRestrictions2", null);
        }
        catch (Exception e){
            return  null;
        }
    }

    //get consent string

    public static String getConsentString(Context context) {
        // Returns the same value as getConsentStringTCF, reading the key a second time when it is
        // present.
        try {
            if(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_TCString", null)==null) {
                return null;
            } else {
                return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_TCString", null);
            }

        }
        catch (Exception e){
            return  null;
        }
    }

    /**
     * String form of isGDPRApplies: "1" when it returns true, otherwise "0", including when it
     * fails.
     */
    public static String getIABConsentSubjectToGDPR(Context context) {
        if (isGDPRApplies(context)) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * The key's presence, not its value, picks the source. A stored 0 means GDPR does not apply
     * even if the dispatcher configuration says 1. Example: no key with dispatcher gdpr 1 gives
     * true; a stored 2 gives false.
     */
    public static boolean isGDPRApplies(Context context) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            if (sp.contains("IABTCF_gdprApplies")) {
                int value = sp.getInt("IABTCF_gdprApplies", 0);
                DebugLog.d(TAG, "isGDPRApplies: CMP record present; value=" + value);
                return value == 1;
            } else {
                int value = DependencyProvider.INSTANCE.getDispatcherConfig().getGdpr();
                DebugLog.d(TAG, "isGDPRApplies: CMP record absent; dispatcher config gdpr=" + value);
                return value == 1;
            }
        } catch (Exception e) {
            // Any exception, such as the ClassCastException getInt throws for a non-int stored
            // value, gives false.
            return false;
        }
    }

}
