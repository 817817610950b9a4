/*
 * Full-screen activity that shows a native ad built from an icon file and a screenshot file, whose
 * paths come in a Bundle extra of the launching Intent. getAdView decodes both files and wraps
 * them, together with the inherited ad response, in a NativeAdView. A click stops the close timer
 * and reports the click, and closing the ad finishes the activity.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.zalnelia.bluestack.sdk.appsfire.listener.AdInteractionListener;
import com.zalnelia.bluestack.sdk.appsfire.view.NativeAdView;
import com.zalnelia.bluestack.sdk.perf.base.FullscreenAdActivity;

public class NativeAdActivity extends FullscreenAdActivity {

    /**
     * Key of the Bundle extra that holds the image file paths under AD_ICON and AD_SCREENSHOT.
     */
    public static final String BUNDLE_AD_EXTRA = "bundle_ad_extra";
    protected static final String TAG = "NativeAdActivity";
    public static final String AD_ICON = "icon";
    public static final String AD_SCREENSHOT = "screenshot";
    private Intent mIntent;
    private NativeAdView mInterstitialAdView;
    String iconFilename;
    String screenshotFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIntent = getIntent();
        super.onCreate(savedInstanceState);
        if (mCloseableContainer != null) {
            mCloseableContainer.init();
        }
    }

    @Override
    public void finish() {
        if (mInterstitialAdView != null) {
            mInterstitialAdView = null;
        }
        super.finish();
    }

    @Override
    public View getAdView() {
        try {
            // If the extra is missing, the getString call throws a NullPointerException, so the
            // catch returns null and no view is built.
            Bundle BundleExtra = getIntent().getBundleExtra(BUNDLE_AD_EXTRA);
            iconFilename = BundleExtra.getString(AD_ICON);
            screenshotFilename = BundleExtra.getString(AD_SCREENSHOT);

            // BitmapFactory.decodeFile returns null for a path it cannot read or decode, so the
            // view can receive null bitmaps.
            Bitmap icon = BitmapFactory.decodeFile(iconFilename);
            Bitmap screenshot = BitmapFactory.decodeFile(screenshotFilename);

            mInterstitialAdView = new NativeAdView(this, mAdResponse, icon, screenshot, new AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    closeTimer();
                    notfiyAdClicked();
                }

                @Override
                public void onAdClosed() {
                    finish();
                }
            });

            return mInterstitialAdView;

        } catch (Exception | Error e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInterstitialAdView != null) {
            mInterstitialAdView = null;
        }
    }
}
