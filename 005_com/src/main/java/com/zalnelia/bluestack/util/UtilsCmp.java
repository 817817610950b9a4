package com.zalnelia.bluestack.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.madvertise.helper.TCFManager;
import com.madvertise.helper.core.tcf.TCString;

/**
 * Helper class to provide access to the consent string
 */
public class UtilsCmp {

    /**
     * Returns the consent string in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getConsentStringTCF(Context context) {
        // Reads the TC string from the default shared preferences, where the IABTCF_* keys live.
        // Any exception while reading returns null, so callers only need a null check.
        String tcfString = null;
        try {
            tcfString = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_TCString", null);
        } catch (Exception e) {
            tcfString = null;
        }
        return tcfString;
    }

    /**
     * Returns whether tracking has to be limited: true when limit ad tracking is enabled, the consent
     * string is missing or cannot be decoded, or both vendor and purpose consents are empty
     *
     * @param context the passed context
     * @return true if tracking has to be limited
     */
    public static boolean getDecodeConsentStringTCFTrack(Context context) {

        String tcfString;

        try {

            // Limit ad tracking is checked first. When it is enabled, tracking is limited without
            // reading any consent. The "1"/"0" string only mirrors that flag.
            tcfString = PerfUtils.isLimitAdTrackingEnabled() ? "1" : "0";
            if (tcfString.equals("1")) {
                return true;
            }

            // A null context counts as no consent. The check runs before any preference read.
            if (context == null) {
                return true;
            }

            // A missing TC string limits tracking. The string is read again below for decoding.
            if (getConsentStringTCF(context) == null) {
                return true;

            }

            // Decoding goes through the shared TCFManager instance. A null result is treated like
            // an undecodable string.
            TCString decodedTCF = TCFManager.sharedInstance.decodedTCF(getConsentStringTCF(context));

            if (decodedTCF == null) {
                return true;
            }

            if (decodedTCF.getVendorConsent() == null) {
                return true;
            }

            if (decodedTCF.getPurposesConsent() == null) {
                return true;
            }
            // Any vendor consent is enough to allow tracking, whatever the purposes hold. Purposes
            // are consulted only when the vendor set is empty. Example: no vendors but some
            // purposes gives false; both empty gives true.
            if (!decodedTCF.getVendorConsent().isEmpty()) {
                return false;
            } else {
                if (decodedTCF.getPurposesConsent().isEmpty()) {
                    return true;

                } else {
                    return false;

                }
            }

        } catch (Exception e) {
            // Any exception during the checks, decoding included, limits tracking.
            return true;

        }
    }

    /**
     * Returns whether the stored consent string is missing, cannot be decoded, or has both
     * vendor and purpose consents empty
     *
     * @param context the passed context
     * @return true if no usable consent is given
     */
    public static boolean getDecodeConsentStringTCFOnly(Context context) {
        // This is the same decision as getDecodeConsentStringTCFTrack, without the
        // limit-ad-tracking check. It decodes with TCString.decode directly instead of TCFManager.
        // A null context gives true.
        if (context != null) {

            try {

                String tcfString = getConsentStringTCF(context);

                if (tcfString == null) {
                    return true;
                }

                // If decoding throws, the catch blocks below return true.
                TCString decodedTCF = TCString.decode(tcfString);
                if (decodedTCF.getVendorConsent() == null) {
                    return true;
                }

                if (decodedTCF.getPurposesConsent() == null) {
                    return true;
                }

                // As in the tracking variant, a non-empty vendor set alone gives false.
                if (!decodedTCF.getVendorConsent().isEmpty()) {
                    return false;
                } else {
                    if (decodedTCF.getPurposesConsent().isEmpty()) {
                        return true;

                    } else {
                        return false;

                    }
                }
            } catch (Exception e) {
                return true;

            } catch (NoClassDefFoundError throwable) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
                // It keeps a missing TCF class from escaping and returns true instead.
                return true;

            }

        } else {
            return true;
        }
    }


    /**
     * Returns the consent string related to vendor in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFVendorConsents(Context context) {
        // The string getters below all follow this pattern. The key is read as a string, and any
        // exception, including a value stored under another type, gives null.
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_VendorConsents", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to vendor legitimate interests in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFVendorLegitimateInterests(Context context) {
        String value = null;
        try {
            value  = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_VendorLegitimateInterests", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to Purpose consents in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPurposeConsents(Context context) {
        String value = null;
        try {
            value  = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PurposeConsents", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to Purpose legitimate interests consent in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPurposeLegitimateInterests(Context context) {

        String value = null;
        try {
            value  = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PurposeLegitimateInterests", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to special features opt-ins in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFSpecialFeaturesOptIns(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_SpecialFeaturesOptIns", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to publisher consents in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPublisherConsent(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherConsent", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to publisher legitimate interests in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPublisherLegitimateInterests(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherLegitimateInterests", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to Publisher Custom Purposes consents in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPublisherCustomPurposesConsents(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCustomPurposesConsents", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string related to Publisher Custom Purposes legitimate interest
     * consents in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getIABTCFPublisherCustomPurposesLegitimateInterests(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCustomPurposesLegitimateInterests", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the CMP SDK id
     *
     * @param context the passed context
     * @return CMP SDK id, 0 if not set
     */
    public static int getIABTCFCmpSdkID(Context context) {
        // There is no catch here. A read error or a value stored under a non-int type throws to
        // the caller. A missing key gives 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_CmpSdkID", 0);

    }

    /**
     * Returns the CMP SDK version, stored either as long or as int
     *
     * @param context the passed context
     * @return CMP SDK version, 0 if not set
     */
    public static long getIABTCFCmpSdkVersion(Context context) {
        long value = 0;
        try {
            // The version may be stored as a long or an int. getLong on an int value throws
            // ClassCastException, so the int is read and widened. Other exceptions are not caught.
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong("IABTCF_CmpSdkVersion", 0);
        } catch (ClassCastException e) {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("IABTCF_CmpSdkVersion", 0);
        }
        return value;
    }

    /**
     * Returns the TCF policy version
     *
     * @param context the passed context
     * @return policy version, 0 if not set
     */
    public static int getIABTCFPolicyVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_PolicyVersion", 0);

    }

    /**
     * @param context the passed context
     * @return gdpr applies flag, defaults to 1
     */
    public static int getIABTCFgdprApplies(Context context) {
        // A missing key defaults to 1 here, so GDPR is assumed to apply. isGDPRApplies uses 0 for
        // the same key.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_gdprApplies", 1);
    }

    /**
     * Returns the publisher CC value in String format
     *
     * @param context the passed context
     * @return publisher CC value
     */
    public static String getIABTCFPublisherCC(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherCC", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the purpose one treatment flag
     *
     * @param context the passed context
     * @return purpose one treatment flag, 0 if not set
     */
    public static int getIABTCFPurposeOneTreatment(Context context) {
        // Like the other int getters, this one lets exceptions reach the caller. A missing key
        // gives 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_PurposeOneTreatment", 0);
    }

    /**
     * Returns the non standard stacks flag
     *
     * @param context the passed context
     * @return non standard stacks flag, 0 if not set
     */
    public static int getIABTCFUseNonStandardStacks(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_UseNonStandardStacks", 0);

    }

    /**
     * Returns the Publisher Restriction based on the consent string in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getPublisherRestrictions1(Context context) {
        // A missing key or any read error gives null.
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherRestrictions1", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the Publisher Restriction based on the consent string in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getPublisherRestrictions2(Context context) {
        String value = null;
        try {
            value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("IABTCF_PublisherRestrictions2", null);
        } catch (Exception e) {
            value = null;
        }
        return value;
    }

    /**
     * Returns the consent string in String format
     *
     * @param context the passed context
     * @return consent string
     */
    public static String getConsentString(Context context) {
        // This returns the same IABTCF_TCString value as getConsentStringTCF. It is null when the
        // key is absent or on any exception.
        String consentString = null;
        try {
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) == null) {
                consentString = null;
            }
            consentString = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null);
        } catch (Exception e) {
            consentString = null;
        }
        return consentString;
    }

    /**
     * Returns the iab consent subject to gdpr string in String format
     *
     * @param context the passed context
     * @return iab consent subject to gdpr string
     */
    public static String getIABConsentSubjectToGDPR(Context context) {
        // This mirrors isGDPRApplies as "1"/"0", so a missing key gives "0".
        return (isGDPRApplies(context)) ? "1" : "0";

    }

    /**
     * Returns whether the gdpr applies, in boolean format
     *
     * @param context the passed context
     * @return gdpr applies boolean
     */
    public static boolean isGDPRApplies(Context context) {
        try {
            // A missing key reads as 0. Only a stored 1 gives true; any other value, or a read
            // error, gives false.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
