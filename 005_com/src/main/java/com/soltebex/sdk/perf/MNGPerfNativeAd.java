/*
 * Native ad variant whose ad request uses the native JSON request type, carries whichever
 * targeting values are set and enables VAST and video. getNativeAdRequest overrides the parent's
 * request hook and returns a configured MNGRequestBuilder. The CREATOR rebuilds instances from a
 * Parcel through the parent's Parcel constructor.
 */
package com.soltebex.sdk.perf;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.AdRequestExtras;

public class MNGPerfNativeAd extends MNGNativeAd {


    public MNGPerfNativeAd(Parcel parcel) {
        super(parcel);
    }

    public MNGPerfNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected MNGRequestBuilder getNativeAdRequest() {
        // Custom params come from AdRequestExtras and become the builder's semicolon-separated
        // customParams string.
        AdRequestExtras requestExtras = new AdRequestExtras(mContext);
        String params = requestExtras.getCustomParams();
        MNGRequestBuilder builder = new MNGRequestBuilder(this.mContext, this.mPublisherId, params);
        builder.setRequestType("android_app_native_json");
        // Each targeting value is set only when non-null, so unset ones stay out of the URL.
        // Location sets both coordinates; without it the builder keeps 0.0 for each.
        if (this.mKeyWord != null) {
            builder.setTarget(this.mKeyWord);
        }
        if (this.mLocation != null) {
            builder.setLatitude(this.mLocation.getLatitude());
            builder.setLongitude(this.mLocation.getLongitude());
        }
        if (this.mGender != null) {
            builder.setGender(this.mGender);
        }
        if (this.mAge != null) {
            builder.setAge(this.mAge);
        }

        builder.enableVast();
        builder.enableVideo();

        return builder;
    }

    /**
     * Parcelable factory: createFromParcel rebuilds through the Parcel constructor, which leaves
     * all reading to the parent.
     */
    public static final Parcelable.Creator<MNGPerfNativeAd> CREATOR = new Parcelable.Creator<MNGPerfNativeAd>() {
        @Override
        public MNGPerfNativeAd createFromParcel(Parcel source) {
            return new MNGPerfNativeAd(source);
        }

        @Override
        public MNGPerfNativeAd[] newArray(int size) {
            return new MNGPerfNativeAd[size];
        }
    };
}
