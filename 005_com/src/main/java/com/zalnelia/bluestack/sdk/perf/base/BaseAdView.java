/*
 * Base FrameLayout for ad views that fixes its pixel size at construction from a size given in dp.
 * It holds the publisher id and optional targeting values (location, zip, gender, age, keywords)
 * for subclasses. A width of -1 means the full screen width in dp. Both constructors also create a
 * Handler on the main looper for subclasses to post work to.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

public abstract class BaseAdView extends FrameLayout {

    protected BroadcastReceiver mScreenStateReceiver;
    protected Handler mHandler;
    protected RequestAdTask mRequestThread;
    protected String mPublisherId;
    protected int mDPWidth, mDPHeight;
    protected Location mLocation;
    protected String mZip;
    protected Gender mGender;
    protected String mAge;

    protected AdSize mAdSize;

    protected String mKeyWords;

    public BaseAdView(Context context, String publisherId, AdSize adSize) {
        super(context);

        this.mPublisherId = publisherId;
        this.mAdSize = adSize;

        // The passed AdSize is changed in place, so the caller's object also sees the new width;
        // for example, -1 becomes the screen width in dp before being converted to pixels.
        if (adSize.getWidth() == -1) {
            mAdSize.setWidth(PerfUtils.getScreenWidthDP(context));
        }

        this.mHandler = new Handler(context.getMainLooper());

        int widthPx = (int) PerfUtils.convertDpToPixel(this.mAdSize.getWidth(), context);
        int heightPx = (int) PerfUtils.convertDpToPixel(this.mAdSize.getHeight(), context);

        this.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
    }

    /**
     * This path stores the size in mDPWidth and mDPHeight and leaves mAdSize null, while the
     * AdSize constructor leaves both ints at zero.
     */
    public BaseAdView(Context context, String publisherId, int width, int height) {
        super(context);

        this.mPublisherId = publisherId;

        if (width == -1) {
            width = PerfUtils.getScreenWidthDP(context);
        }

        this.mDPWidth = width;
        this.mDPHeight = height;

        this.mHandler = new Handler(context.getMainLooper());

        int widthPx = (int) PerfUtils.convertDpToPixel(width, context);
        int heightPx = (int) PerfUtils.convertDpToPixel(height, context);

        this.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        this.mAge = age;
    }

    public String getZip() {
        return mZip;
    }

    public void setZip(String zip) {
        this.mZip = zip;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        this.mGender = gender;
    }

    public String getKeyWords() {
        return mKeyWords;
    }

    public void setKeyWords(String keywords) {
        this.mKeyWords = keywords;
    }
}
