/*
 * Plain holder for the bidding part of an ad server answer: an adapter name plus a bid token and a
 * bid payload, any of which may be null. It is Parcelable so that it can travel inside another
 * parcel, and CREATOR rebuilds it through the protected Parcel constructor.
 */
package com.zalnelia.bluestack.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "bid_w" part of an ad server answer: which bidding adapter renders the ad and the bid it
 * renders (token or payload, depending on the adapter). Travels inside RequestAdResponse's parcel.
 */
public class BiddingResponse implements Parcelable {

    private String mAdapter;
    private String mBidToken;
    private String mBidPayload;

    /**
     * Android looks up this static field to rebuild instances from a parcel.
     */
    public static final Creator<BiddingResponse> CREATOR = new Creator<BiddingResponse>() {
        @Override
        public BiddingResponse createFromParcel(Parcel in) {
            return new BiddingResponse(in);
        }

        @Override
        public BiddingResponse[] newArray(int size) {
            return new BiddingResponse[size];
        }
    };

    public BiddingResponse() {
    }

    /**
     * Reads in the same order that writeToParcel writes: adapter, token, payload. A null string
     * that was written comes back as null.
     */
    protected BiddingResponse(Parcel in) {
        mAdapter = in.readString();
        mBidToken = in.readString();
        mBidPayload = in.readString();
    }

    public String getAdapter() {
        return mAdapter;
    }

    public void setAdapter(String adapter) {
        mAdapter = adapter;
    }

    public String getBidToken() {
        return mBidToken;
    }

    public void setBidToken(String bidToken) {
        mBidToken = bidToken;
    }

    public String getBidPayload() {
        return mBidPayload;
    }

    public void setBidPayload(String bidPayload) {
        mBidPayload = bidPayload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAdapter);
        dest.writeString(mBidToken);
        dest.writeString(mBidPayload);
    }
}
