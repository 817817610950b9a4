/*
 * Native ad variant whose server request asks for JSON native ads with both VAST and video
 * enabled. Its Parcelable CREATOR rebuilds instances from a Parcel through the parcel constructor.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.Gender;

public class PerfNativeAd extends NativeAd {

    //@formatter:off
    public static final Parcelable.Creator<PerfNativeAd> CREATOR = new Parcelable.Creator<PerfNativeAd>() {
        public PerfNativeAd createFromParcel(Parcel stream) {
            return new PerfNativeAd(stream);
        }

        public PerfNativeAd[] newArray(int size) {
            return new PerfNativeAd[size];
        }
    };
    //@formatter:on

    public PerfNativeAd(Context context, String publisherId) {
        super(context, publisherId);
    }

    public PerfNativeAd(Parcel stream) {
        super(stream);
    }

    @Override
    protected RequestBuilder getNativeAdRequest() {
        // The id of the last seen native ad is read from preferences and passed with the request.
        AdPreferences adPreferences = new AdPreferences(mContext);
        String perfNativeAdId = adPreferences.getSeenNativeAdId();
        RequestBuilder request = new RequestBuilder(mContext, mPublisherId, perfNativeAdId);
        request.setRequestType("android_app_native_json");
        // Each targeting field is added only when it is set. For example, with no location,
        // neither latitude nor longitude is added to the request.
        if (mKeyWord != null) {
            request.setKeyWord(mKeyWord);
        }
        if (mLocation != null) {
            request.setLatitude(mLocation.getLatitude());
            request.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            request.setGender(mGender);
        }
        if (mAge != null) {
            request.setAge(mAge);
        }
        request.enableVast();
        request.enableVideo();
        return request;
    }
}
