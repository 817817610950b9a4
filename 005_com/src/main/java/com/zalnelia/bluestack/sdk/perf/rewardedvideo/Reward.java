/*
 * Holds a reward's amount and currency as strings and carries them between Android components
 * through a Parcel.
 */
package com.zalnelia.bluestack.sdk.perf.rewardedvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class Reward implements Parcelable {

    /**
     * Reads in the same order that writeToParcel writes, amount then currency. Changing only one
     * of the two orders would swap the values.
     */
    protected Reward(Parcel in) {
        amount = in.readString();
        currency = in.readString();
    }

    public Reward() {
    }

    public static final Creator<Reward> CREATOR = new Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel in) {
            return new Reward(in);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @Override
    public int describeContents() {
        // Only two strings are written and no file descriptors, so there are no special contents
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.currency);
    }

    private String amount;
    private String currency;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "{" +
                "Amount=" + amount +
                ", Currency=" + currency +
                '}';
    }
}
