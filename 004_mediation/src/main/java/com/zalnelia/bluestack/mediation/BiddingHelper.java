/*
 * Static helpers for partner bidding: copy a targeting Preference, optionally append a keyword to
 * it, and count how many bidders answered. preferenceCopy builds on preferenceNewCopy, so both
 * apply the same consent rule to age and gender.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.UtilsCmp;

public class BiddingHelper {

    /**
     * Always returns a new Preference, and a null input gives an empty one. Age and gender are
     * copied only when UtilsCmp.getDecodeConsentStringTCFOnly returns false. The location is
     * passed through setLocation together with the source consent flag and the context.
     */
    public static Preference preferenceNewCopy(Preference preference, Context context){
        Preference targetPreference = new Preference();
        if (preference != null) {
            // Copy the keyword
            targetPreference.setKeyword(preference.getKeyword());

            // Update Ad Choice position on targetPreference
            targetPreference.setAdChoicePosition(preference.getAdChoicePosition());

            if (!UtilsCmp.getDecodeConsentStringTCFOnly(context)) {
                targetPreference.setAge(preference.getAge());
                targetPreference.setGender(preference.getGender());
            }

            targetPreference.setContentUrl(preference.getContentUrl());
            targetPreference.setLanguage(preference.getLanguage());
            // Copy location object
            targetPreference.setLocation(preference.getLocation(), preference.getConsentFlag(),context);

        }
        return targetPreference;
    }

    /**
     * Appends newKeyWord with a ";" separator: "a;b" plus "c" gives "a;b;c", "a;b;" plus "c" also
     * gives "a;b;c", and no existing keyword gives "c". An empty newKeyWord leaves the keyword
     * unchanged; newKeyWord must not be null, since isEmpty is called on it.
     */
    public static Preference preferenceCopy(Preference preference, Context context, String newKeyWord){
        Preference preferenceCopy = preferenceNewCopy(preference,context);
        if (preferenceCopy.getKeyword()!=null) {
            if (preferenceCopy.getKeyword().endsWith(";") && !newKeyWord.isEmpty()) {
                preferenceCopy.setKeyword(preferenceCopy.getKeyword()+ newKeyWord);
            } else if (!newKeyWord.isEmpty()){
                preferenceCopy.setKeyword(preferenceCopy.getKeyword() + ";" + newKeyWord);
            }
        } else {
            if (!newKeyWord.isEmpty()){
                preferenceCopy.setKeyword(newKeyWord);
            }
        }
        return preferenceCopy;
    }

    /**
     * Counts the partners whose object is non-null and whose flag is true, giving 0 to 4; e.g.
     * mBiddingHBCriteo present with a response, plus an Amazon object present without a bid, gives
     * 1.
     */
    public static int getResponsePartnersBidders(Object mBiddingHBCriteo, Object mBiddingHBSAS,
                                                 BiddingHBAmazon mBiddingHBAmazonAPS, BiddingHBFBANB mBiddingHBFacebook,
                                                 boolean isCriteoResponse, boolean isSmartAdServerResponse,
                                                 boolean isAmazonBid, boolean isFacebookBid){
        int responseBidder = 0;
        if (mBiddingHBCriteo != null && isCriteoResponse) responseBidder= responseBidder + 1;
        if (mBiddingHBSAS != null && isSmartAdServerResponse) responseBidder = responseBidder + 1;
        if (mBiddingHBAmazonAPS != null && isAmazonBid) responseBidder = responseBidder + 1;
        if (mBiddingHBFacebook != null && isFacebookBid) responseBidder = responseBidder + 1;
        return responseBidder;
    }
}
