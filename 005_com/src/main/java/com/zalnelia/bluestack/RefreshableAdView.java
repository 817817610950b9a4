/*
 * A layout that holds one banner or infeed ad view and replaces it on a timer while refresh is
 * enabled. Each tick checks whether the view is visible enough and, if so, requests a new ad
 * through a pending AdsFactory. On a load callback the new view replaces the old one, the previous
 * factory is released and the pending one becomes current. The timer re-arms after every success,
 * failure or skipped tick, and it stops when the view is detached, when refresh is disabled or
 * when destroy is called.
 */
package com.zalnelia.bluestack;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;

public class RefreshableAdView extends RelativeLayout implements BannerListener, InfeedListener {

    private View adView;
    private ClickListener clickListener;
    private RefreshListener refreshListener;
    private BannerListener bannerListener;
    private Handler handler;
    private boolean refreshEnabled;

    /**
     * The ad that was shown before this view took over. It is released on the first successful
     * refresh.
     */
    private AdProviderBase previousAd;
    /**
     * pendingFactory is loading the next ad, and currentFactory owns the ad on screen.
     */
    private AdsFactory pendingFactory, currentFactory;

    private Frame frame;
    private Preference preference;
    private Context context;

    private Runnable refreshRunnable;
    private int refreshInterval;
    private String placementId;
    private boolean isBanner;


    public RefreshableAdView(Context context, Frame frame, Preference preference, String placementId, int refreshInterval, AdProviderBase previousAd, View adView) {
        super(context);

        this.adView = adView;
        this.frame = frame;
        this.context = context;
        this.placementId = placementId;
        // Given in seconds and stored in milliseconds. A value of 0 or less turns off all
        // scheduling.
        this.refreshInterval = refreshInterval * 1000;
        this.preference = preference;
        this.previousAd = previousAd;

        handler = new Handler();

        refreshRunnable = this::loadAd;
    }

    public RefreshableAdView(Context context, Frame frame, Preference preference, String placementId, int refreshInterval, AdProviderBase previousAd, View adView, BannerListener listener) {
        this(context, frame, preference, placementId, refreshInterval, previousAd, adView);

        this.bannerListener = listener;
        isBanner = true;
    }

    private void loadAd() {
        // refreshEnabled starts false, so nothing loads until setRefreshStatus(true). This return
        // does not re-arm the timer, but enabling refresh again does.
        if (placementId == null || !refreshEnabled) {
            return;
        }

        Rect rect = new Rect();

        // The view must be at least 30x30 visible pixels and show at least 60% of its own area.
        // For a 320x50 view that is 9600 of 16000 pixels, so a visible strip of 320x30 passes.
        boolean isVisible = SDKUtils.isScreenOn(getContext()) && isShown() && getGlobalVisibleRect(rect) && rect.width() >= 30 && rect.height() >= 30 && (rect.width() * rect.height()) >= ((getWidth() * getHeight() * 6) / 10);
        if (isVisible) {
            // A factory left over from a failed attempt is reused.
            if (pendingFactory == null) {
                pendingFactory = new AdsFactory(context);
            }

            pendingFactory.setPlacementId(placementId);
            pendingFactory.setRefreshable(false);
            pendingFactory.setClickListener(clickListener);

            if (isBanner) {
                pendingFactory.setBannerListener(this);
                // If createBanner returns false, the next attempt is scheduled here.
                if (!pendingFactory.createBanner(frame, preference)) {
                    scheduleRefresh();
                }
            } else {
                pendingFactory.setInfeedListener(this);

                if (!(frame instanceof InfeedFrame)) {
                    // The converted frame keeps only the width and is stored, so later refreshes
                    // reuse it.
                    frame = new InfeedFrame(frame.getWidth());
                }

                if (!pendingFactory.createInfeed((InfeedFrame) frame, preference)) {
                    scheduleRefresh();
                }
            }
        } else {
            scheduleRefresh();
        }
    }

    private void showAdView(View view) {
        removeAllViews();
        this.adView = view;
        addView(view);

        // The old ad and factory are released only after the new view has been added.
        if (previousAd != null) {
            previousAd.releaseMemory();
            previousAd = null;
        }
        if (currentFactory != null) {
            currentFactory.releaseMemory();
        }

        currentFactory = pendingFactory;
        pendingFactory = null;

        scheduleRefresh();
    }

    private void notifyRefreshSucceeded() {
        if (refreshListener != null && refreshEnabled) {
            refreshListener.onRefreshSucceed();
        }
    }

    private void notifyRefreshFailed(Exception exception) {
        if (refreshListener != null && refreshEnabled) {
            refreshListener.onRefreshFailed(exception);
        }
    }

    private void scheduleRefresh() {
        // Removing the callback first keeps a single pending tick, even when calls to this method
        // overlap.
        if (handler != null && refreshInterval > 0) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, refreshInterval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds back a stored ad view that has no parent yet, then starts the timer.
        if (adView != null && adView.getParent() == null) {
            addView(adView);
        }
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        // The current factory is kept, so the displayed ad stays when the view is reattached.
        if (pendingFactory != null) {
            pendingFactory.releaseMemory();
        }

        super.onDetachedFromWindow();
    }

    public void destroy() {
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            // With the handler set to null, any later scheduleRefresh call does nothing.
            handler = null;
        }

        if (pendingFactory != null) {
            pendingFactory.releaseMemory();
            pendingFactory = null;
        }

        if (currentFactory != null) {
            currentFactory.releaseMemory();
            currentFactory = null;
        }
    }


    @Override
    public void bannerDidLoad(View view, int frameHeight) {
        // The new height in dp is compared with the current height in pixels. If they differ, the
        // listener is told the new size, with the width converted to dp.
        if (getHeight() != (int) SDKUtils.convertDpToPixel(frameHeight, context)) {
            if (bannerListener != null) {
                int frameWidth = (int) SDKUtils.convertPixelsToDp(getWidth(), context);

                bannerListener.bannerResize(new Frame(frameWidth, frameHeight));
            }
        }
        // The view's own height is set to the new frame height whether or not a resize was
        // reported.
        getLayoutParams().height = (int) SDKUtils.convertDpToPixel(frameHeight, context);
        requestLayout();

        showAdView(view);
        notifyRefreshSucceeded();
    }

    @Override
    public void bannerDidFail(Exception exception) {
        scheduleRefresh();
        notifyRefreshFailed(exception);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void addView(View adView) {
        // Null views are ignored, which makes the adView checks elsewhere optional.
        if (adView == null) return;
        super.addView(adView);
    }

    @Override
    public void bannerResize(Frame frame) {
        if (bannerListener != null) {
            bannerListener.bannerResize(frame);
        }
    }

    @Override
    public void infeedDidLoad(View view, int inFeedHeight) {
        showAdView(view);
        notifyRefreshSucceeded();
    }

    @Override
    public void infeedDidFail(Exception exception) {
        scheduleRefresh();
        notifyRefreshFailed(exception);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshStatus(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;

        // Enabling refresh schedules the first tick a full interval later, not at once.
        if (refreshEnabled) {
            scheduleRefresh();
        } else {
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }
    }
}
