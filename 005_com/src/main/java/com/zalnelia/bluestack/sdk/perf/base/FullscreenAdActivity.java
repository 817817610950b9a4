/*
 * Shows one ad full screen and reports its close, click and completion to the launching code
 * through local broadcasts whose action is the listener id. onCreate reads the response and then
 * posts a task. That task asks the subclass for its view, wraps it in a CloseableContainer, sets
 * the container as content, and starts impression tracking and the optional auto-close timer. The
 * back key works only after the close countdown ends.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAd;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public abstract class FullscreenAdActivity extends Activity implements CloseableContainer.CountDownListener {

    private static final String TAG = "c";

    ImpressionWebView mImpressionWebView;
    ImpressionManager mImpManager;
    protected RequestAdResponse mAdResponse;
    protected String mAdListenerId;
    protected CloseableContainer mCloseableContainer;

    private boolean mCanBack;
    private Timer mCloseTimer;

    /**
     * Reads the data passed to the activity in the intent or the saved state.
     *
     * @param savedInstanceState the saved state, may be null
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // The activity gives up here only when the static shared response, the intent and the
        // saved state are all missing.
        if (InterstitialAd.sharedAdResponse == null && intent == null && savedInstanceState == null) {
            DebugLog.e(TAG, "Cannot start fullscreen ad activity: missing required initialization data");

            finish();
        } else {
            // Saved state wins over both other sources, so a recreated activity reuses the
            // response it parcelled in onSaveInstanceState; otherwise the static shared response
            // is preferred to the intent extra.
            if (savedInstanceState != null) {
                mAdResponse = savedInstanceState.getParcelable("ad_extra");
                mAdListenerId = savedInstanceState.getString("ad_listener_id_extra");
            } else {
                mAdResponse = InterstitialAd.sharedAdResponse != null ? InterstitialAd.sharedAdResponse : (RequestAdResponse) intent.getParcelableExtra("ad_extra");
                // Taken once, so a later ad that brings its response in the intent doesn't get this one.
                InterstitialAd.sharedAdResponse = null;
                mAdListenerId = intent.getStringExtra("ad_listener_id_extra");
            }
        }
    }

    /**
     * Make sure to show the ad for this activity.
     */
    private void showAd() {
        View view = this.getAdView();

        // A null view finishes the activity and leaves mCloseableContainer unset, which makes the
        // posted task in onCreate stop early.
        if (view == null) {
            finish();
        } else {
            addCloseableContent(view);
        }
    }

    private void addCloseableContent(View view) {
        mCloseableContainer = new CloseableContainer(this,
                mAdResponse.getCloseImageUrl(),
                mAdResponse.getClosePosition(),
                hasVideoContent());
        mCloseableContainer.setOnCloseListener(new CloseableContainer.OnCloseListener() {

            @Override
            public void onClose() {
                finish();
            }
        });

        mCloseableContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Video content does not start the countdown here; it is started later through
        // starVastVideoContainer, starVpaidContainer or showCloseButtonCountDown.
        if (!this.hasVideoContent()) {
            mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), this);
        }
    }

    /**
     * VAST counts as video whatever its format; otherwise only the VIDEO format does.
     */
    private boolean hasVideoContent() {
        boolean result = false;

        if (!mAdResponse.isVast()) {
            result = mAdResponse.getFormat() == AdFormat.VIDEO;
        } else {
            result = true;
        }
        return result;
    }

    private void startImpressionTracking() {
        // Tracks the container that is set as the content view, not the subclass's own view.
        mImpManager = new ImpressionManager(mCloseableContainer, mAdResponse, createImpressionListener());
        mImpManager.start();
    }

    private ImpressionManager.ImpressionRequestedListener createImpressionListener() {
        return new ImpressionRequestHandler(this);
    }

    private void startAutoCloseTimer() {
        // getAutoclose only switches the timer on; the delay handed to Timer.schedule, in
        // milliseconds, is getDuration().
        if (mAdResponse.getAutoclose() != 0) {
            mCloseTimer = new Timer();
            mCloseTimer.schedule(new CloseTimerTask(), mAdResponse.getDuration());
        }
    }

    /**
     * This should be overridden in the subclass and return a view that will
     * contain the full ad.
     *
     * @return the ad view, or null to close the activity
     */
    public abstract View getAdView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras(savedInstanceState);

        // Posted so the view is built after onCreate returns. The order inside matters because
        // setContentView and impression tracking need the container that showAd creates.
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdResponse != null) {
                    showAd();
                    if (mCloseableContainer == null) {
                        return;
                    }
                    setContentView(mCloseableContainer);

                    startImpressionTracking();

                    startAutoCloseTimer();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Unlike the VPAID variant, this runs on the calling thread without switching to the UI
     * thread.
     */
    protected void starVastVideoContainer() {
        mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), this);
    }

    protected void starVpaidContainer() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), FullscreenAdActivity.this);
            }
        });
    }

    protected void showCloseButtonCountDown(final int delay) {
        this.runOnUiThread(() -> mCloseableContainer.startCountDown(delay, FullscreenAdActivity.this));
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setCloseButtonVisible(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setCloseButtonVisible(false);
    }

    /**
     * Cancels only the auto-close timer; the activity stays open.
     */
    public void closeTimer() {
        if (this.mCloseTimer != null) {
            this.mCloseTimer.cancel();
        }
    }

    @Override
    public void finish() {
        // finish can be reached from the close button, the auto-close timer and the back key; the
        // isFinishing guard limits the closed broadcast to one.
        if (!this.isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    protected void notfiyAdClosed() {
        Intent broadCastIntent = new Intent(mAdListenerId);
        broadCastIntent.putExtra("message", AdAction.CLOSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    protected void notfiyAdClicked() {
        Intent broadCastIntent = new Intent(mAdListenerId);
        broadCastIntent.putExtra("message", AdAction.CLICKED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);

        // Click trackers run after the broadcast, and only when a response was loaded.
        if (mAdResponse != null) {
            mAdResponse.callClickTrackers();
        }
    }

    protected void notfiyAdCompleted() {
        Intent broadCastIntent = new Intent(mAdListenerId);
        broadCastIntent.putExtra("message", AdAction.COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resource ids turn off the transition animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onCountDownFinish() {
        // The delay is zeroed in the response that onSaveInstanceState parcels, so a recreated
        // activity shows the close button without waiting again; for example, a delay of 5
        // restarts at 0.
        this.mAdResponse.setCloseAppearanceDelay(0);
        mCanBack = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read in readIntentExtras.
        outState.putParcelable("ad_extra", mAdResponse);
        outState.putString("ad_listener_id_extra", mAdListenerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Releases the web view created on impression, stops the tracker and cancels any pending
        // auto-close.
        if (this.mImpressionWebView != null) {
            this.mImpressionWebView.destroy();
            this.mImpressionWebView = null;
        }

        if (this.mImpManager != null) {
            this.mImpManager.destroy();
            this.mImpManager = null;
        }

        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Closes the activity when the auto-close timer fires.
     */
    private class CloseTimerTask extends TimerTask {

        final FullscreenAdActivity activity;

        private CloseTimerTask() {
            super();

            this.activity = FullscreenAdActivity.this;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread and calls finish from there.
            activity.finish();
        }
    }

}
