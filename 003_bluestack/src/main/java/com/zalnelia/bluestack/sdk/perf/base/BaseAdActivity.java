/*
 * Base full-screen ad screen. On creation it reads the ad response and listener id, then on a
 * posted main-thread task wraps the subclass's ad view in a CloseableContainer, shows it, starts
 * impression tracking and starts an optional auto-close timer. Back navigation finishes the screen
 * only after the close countdown has reported its end through onCountDownFinish. The first finish
 * broadcasts a CLOSED message through LocalBroadcastManager on the action named by the listener
 * id, and clicks and completions are sent the same way. onDestroy releases the back callback,
 * impression web view, impression manager and timer.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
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

public abstract class BaseAdActivity extends Activity implements CloseableContainer.CountDownListener {

    private static final String TAG = "c";
    ImpressionWebView mImpressionWebView;
    ImpressionManager mImpManager;
    protected RequestAdResponse mAdResponse;
    protected String mAdListenerId;
    protected CloseableContainer mCloseableContainer;
    private Timer mCloseTimer;
    @Nullable
    private OnBackInvokedCallback mOnBackInvokedCallback;
    /**
     * Stays false until onCountDownFinish, so both back paths are ignored while the close
     * countdown is still running.
     */
    private boolean mCanBack;

    /**
     * Only API 33 and later use the dispatcher; older versions reach the same gate through
     * onBackPressed. The callback is kept in a field so the exact instance can be unregistered.
     */
    private void registerBackCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        mOnBackInvokedCallback = this::onBackInvoked;
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mOnBackInvokedCallback);
    }

    private void unregisterBackCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || mOnBackInvokedCallback == null) {
            return;
        }
        getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
        mOnBackInvokedCallback = null;
    }

    /**
     * Shared by the dispatcher callback and onBackPressed, so both back paths follow one rule.
     */
    private void onBackInvoked() {
        if (mCanBack) {
            finish();
        }
    }

    /**
     * Saved state wins over everything, so a recreated screen restores what onSaveInstanceState
     * stored. Otherwise the static pending response is used before the intent extra, while the
     * listener id always comes from the intent. With all three sources null the screen finishes at
     * once and mAdResponse stays null.
     */
    private void readAdData(final Bundle savedInstanceState) {

        final Intent intent = getIntent();
        // A response handed over directly by InterstitialAd takes precedence over the intent extra.
        final RequestAdResponse nullableAdResponse = InterstitialAd.pendingAdResponse;
        if (nullableAdResponse == null && intent == null && savedInstanceState == null) {
            DebugLog.e(TAG, "Cannot start fullscreen ad activity: missing required initialization data");
            finish();
            return;
        }

        if (savedInstanceState != null) {
            mAdResponse = savedInstanceState.getParcelable("ad_extra");
            mAdListenerId = savedInstanceState.getString("ad_listener_id_extra");
        } else {
            mAdResponse = nullableAdResponse != null ? nullableAdResponse : intent.getParcelableExtra("ad_extra");
            mAdListenerId = intent.getStringExtra("ad_listener_id_extra");
        }
    }

    /**
     * When the subclass returns no view the screen finishes and mCloseableContainer stays null,
     * which the task posted in onCreate checks.
     */
    private void setupAdView() {
        final View adView = getAdView();
        if (adView == null) {
            finish();
            return;
        }
        addAdView(adView);
    }

    private void addAdView(final View view) {
        // The close image, its position and the video flag all come from the response, so the
        // container needs mAdResponse to be set already.
        mCloseableContainer = new CloseableContainer(this, mAdResponse.getCloseImageUrl(), mAdResponse.getClosePosition(), isVideoContent());
        mCloseableContainer.setOnCloseListener(new CloseableContainer.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        mCloseableContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //Disabled if video
        if (!isVideoContent()) {
            // The delay comes from the response. When it runs out, onCountDownFinish enables back
            // navigation.
            mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), this);
        }
    }

    /**
     * A response counts as video if it is VAST or has VIDEO format. For example, a non-VAST IMAGE
     * response is not video, so its countdown starts immediately.
     */
    private boolean isVideoContent() {
        return mAdResponse.isVast() || mAdResponse.getFormat() == AdFormat.VIDEO;
    }

    public abstract View getAdView();

    private void startImpressionTracking() {
        mImpManager = new ImpressionManager(mCloseableContainer, mAdResponse, createImpressionListener());
        mImpManager.start();
    }

    private ImpressionManager.Listener createImpressionListener() {
        return new ImpressionListener(this);
    }

    /**
     * Any non-zero autoclose value enables the timer, and getDuration is the delay in
     * milliseconds. For example, a duration of 5000 finishes the screen after five seconds, with
     * the task running on the Timer's own thread.
     */
    private void startAutoClose() {
        if (mAdResponse.getAutoclose() != 0) {
            mCloseTimer = new Timer();
            mCloseTimer.schedule(new CloseTimerTask(), mAdResponse.getDuration());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readAdData(savedInstanceState);
        registerBackCallback();

        // Setup runs on a later main-loop turn. If readAdData already finished the screen,
        // mAdResponse is null here and finish is called again, which the isFinishing guard turns
        // into a no-op.
        final Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdResponse != null) {
                    setupAdView();
                    // setupAdView has already finished the screen, so content, tracking and
                    // auto-close are skipped.
                    if (mCloseableContainer == null) {
                        return;
                    }
                    setContentView(mCloseableContainer);
                    startImpressionTracking();
                    startAutoClose();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Returns null below API 33 and after onDestroy.
     */
    @VisibleForTesting
    @Nullable
    OnBackInvokedCallback getOnBackInvokedCallback() {
        return mOnBackInvokedCallback;
    }

    private class CloseTimerTask extends TimerTask {

        @Override
        public void run() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackInvoked();
    }

    /**
     * The countdown is started directly on the calling thread, so the caller must already be on
     * the main thread, unlike the two methods below.
     */
    protected void starVastVideoContainer() {
        mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), BaseAdActivity.this);
    }

    protected void starVpaidContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCloseableContainer.startCountDown(mAdResponse.getCloseAppearanceDelay(), BaseAdActivity.this);
            }
        });
    }

    /**
     * offset is used as the countdown length instead of the response's close delay.
     */
    protected void showCloseButtonCountDown(int offset) {
        runOnUiThread(() -> mCloseableContainer.startCountDown(offset, BaseAdActivity.this));
    }

    protected void showInterstitialCloseButton() {
        mCloseableContainer.setCloseButtonVisible(true);
    }

    protected void hideInterstitialCloseButton() {
        mCloseableContainer.setCloseButtonVisible(false);
    }

    /**
     * mCloseTimer is null when autoclose is zero or the ad has not been set up, and the method
     * then does nothing.
     */
    public void closeTimer() {
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
    }

    /**
     * Close button, back, auto-close and callers may all call finish. The isFinishing guard makes
     * sure CLOSED is broadcast only once.
     */
    @Override
    public void finish() {
        if (!isFinishing()) {
            notfiyAdClosed();
            super.finish();
        }
    }

    /**
     * The action is the listener id that InterstitialAd registered its receiver with, and the
     * AdAction extra is read there as a Serializable.
     */
    protected void notfiyAdClosed() {
        final Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.CLOSED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Click trackers fire after the broadcast and are skipped when no response was read.
     */
    protected void notfiyAdClicked() {
        final Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.CLICKED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (mAdResponse != null) {
            mAdResponse.callClickTrackers();
        }
    }

    protected void notfiyAdCompleted() {
        final Intent intent = new Intent(mAdListenerId);
        intent.putExtra("message", AdAction.COMPLETED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations removes the transition while the screen is paused.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCountDownFinish() {
        // Zeroing the delay means a saved and restored response shows its close button without a
        // new countdown.
        mAdResponse.setCloseAppearanceDelay(0);
        mCanBack = true;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Uses the same keys that readAdData restores from.
        outState.putParcelable("ad_extra", mAdResponse);
        outState.putString("ad_listener_id_extra", mAdListenerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        unregisterBackCallback();

        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }

        if (mImpManager != null) {
            mImpManager.stop();
            mImpManager = null;
        }

        // Cancelling here keeps a pending auto-close from calling finish after the screen is
        // destroyed.
        if (mCloseTimer != null) {
            mCloseTimer.cancel();
        }
        super.onDestroy();
    }
}
