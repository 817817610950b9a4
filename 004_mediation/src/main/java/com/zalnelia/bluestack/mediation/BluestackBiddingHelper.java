/*
 * Static helpers for header bidding: copying ad preferences, with consent-dependent fields and an
 * appended keyword, and counting the bidders that both exist and responded.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import com.soltebex.util.MNGPreference;
import com.soltebex.util.MNGUtilsCmp;

public class BluestackBiddingHelper {

    public static MNGPreference preferenceNewCopy(MNGPreference preference, Context context) {
        MNGPreference mngPreference = new MNGPreference();
        // A null preference yields an empty new preference.
        if (preference != null) {
            mngPreference.setKeyword(preference.getKeyword());
            mngPreference.setAdChoicePosition(preference.getAdChoicePosition());
            // Age and gender are dropped whenever this TCF check returns true; every other field
            // is copied regardless of it.
            if (!MNGUtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                mngPreference.setAge(preference.getAge());
                mngPreference.setGender(preference.getGender());
            }
            mngPreference.setContentUrl(preference.getContentUrl());
            mngPreference.setLanguage(preference.getLanguage());
            mngPreference.setLocation(preference.getLocation(), preference.getConsentFlag(), context);
        }
        return mngPreference;
    }

    public static MNGPreference preferenceCopy(MNGPreference preference, Context context, String newKeyWord) {
        MNGPreference preferenceCopie = preferenceNewCopy(preference, context);
        // Keywords are joined with ";": "a=1" plus "b=2" gives "a=1;b=2", and so does "a=1;" plus
        // "b=2". An empty newKeyWord leaves the keyword unchanged, and a null keyword is replaced
        // by newKeyWord.
        if (preferenceCopie.getKeyword() != null) {
            if (preferenceCopie.getKeyword().endsWith(";") && !newKeyWord.isEmpty()) {
                preferenceCopie.setKeyword(preferenceCopie.getKeyword() + newKeyWord);
            } else if (!newKeyWord.isEmpty()) {
                preferenceCopie.setKeyword(preferenceCopie.getKeyword() + ";" + newKeyWord);
            }
        } else {
            if (!newKeyWord.isEmpty()) {
                preferenceCopie.setKeyword(newKeyWord);
            }
        }
        return preferenceCopie;

    }

    /**
     * @param bluestackBiddingHBCriteo  : criteo
     * @param bluestackBiddingHBSAS     : smart ad server
     * @param bluestackBiddingHBAmazonAPS : amazon
     * @param bluestackBiddingHBFacebook: audience network
     * @return the number of the response provided
     */
    public static int getResponsePartnersBidders(Object bluestackBiddingHBCriteo, Object bluestackBiddingHBSAS,
                                                 BluestackBiddingHBAmazon bluestackBiddingHBAmazonAPS, BluestackBiddingHBFBANB bluestackBiddingHBFacebook,
                                                 boolean responseCriteo, boolean responseSmart,
                                                 boolean responseAmazon, boolean responseFacebook) {
        // A partner counts only if its bidder object is non-null and its flag is set, so the
        // result lies between 0 and 4; for example, Amazon present and flagged plus Facebook null
        // but flagged gives 1.
        int responsePartnersBidders = 0;

        if (bluestackBiddingHBCriteo != null && responseCriteo) {
            responsePartnersBidders++;
        }

        if (bluestackBiddingHBSAS != null && responseSmart) {
            responsePartnersBidders++;
        }

        if (bluestackBiddingHBAmazonAPS != null && responseAmazon) {
            responsePartnersBidders++;
        }
        if (bluestackBiddingHBFacebook != null && responseFacebook) {
            responsePartnersBidders++;
        }

        return responsePartnersBidders;
    }
}
