/*
 * Loads one thumbnail ad and shows it, then keeps replacing it on a timer while the window is
 * visible. loadAd and setSize call fetchAd, which runs a RequestAdTask. On success the response is
 * stored, showContent builds a ThumbnailCreativeView on the main thread, and resumeIfVisible
 * schedules the next fetch using the delay carried in that response. Timed fetches pass
 * suppressErrors=true, so task failures and creative load or error events from refreshed ads never
 * reach the listener, though clicks still do. Screen-off and user-present broadcasts pause and
 * resume the timer. showInActivity places the view in a corner of the activity's content frame.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;

import java.util.Timer;
import java.util.TimerTask;

public class ThumbnailAdView extends BaseAdView implements Ad {

    private int width, height;
    private ThumbnailCreativeView contentView;
    private RequestAdResponse adResponse;
    private AdListener adListener;
    /**
     * Mirrors the window visibility reported to onWindowVisibilityChanged, and gates every attempt
     * to resume refreshing.
     */
    private boolean visible;
    /**
     * Holds a one-shot timer, with a new Timer for each schedule. It is null when no refresh is
     * pending.
     */
    private Timer refreshTimer;
    /**
     * Holds the impression web view for the most recent impression; the next impression destroys
     * and replaces it.
     */
    private ImpressionWebView contentLoader;
    private Context context;
    /**
     * This field is static, so it is shared by every instance and refers to the wrapper from the
     * latest addToActivity call on any instance.
     */
    private static RelativeLayout container;
    private int position;
    private int marginX;
    private int marginY;
    private Handler handler;

    /**
     * Height comes before width here, while the base constructor receives width and then height.
     */
    public ThumbnailAdView(Context context, String publisherId, int height, int width, int position, int marginX, int marginY) {
        super(context, publisherId, width, height);
        this.context = context;
        this.marginY = marginY;
        this.marginX = marginX;
        this.position = position;
        this.width = width;
        this.height = height;
        // Bound to the main looper, so view building and every listener callback posted through it
        // run on the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    private void fetchAd(final boolean suppressErrors) {
        // Any earlier task is cancelled first. mRequestThread keeps only the newest task, which
        // reset also cancels.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestAdTask(getTaskRequest(), createTaskLisntener(suppressErrors));
        mRequestThread.start();
    }

    private RequestBuilder getTaskRequest() {
        // The ad id recorded as seen by the impression listener is sent with the next request.
        String last_thumb_ad_id = new AdPreferences(getContext()).getSeenThumbnailAdId();
        RequestBuilder requestBuilder = new RequestBuilder(getContext(), mPublisherId, last_thumb_ad_id);
        // Targeting values from the base class are added only when they have been set.
        if (mLocation != null) {
            requestBuilder.setLatitude(mLocation.getLatitude());
            requestBuilder.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            requestBuilder.setGender(mGender);
        }
        if (mAge != null) {
            requestBuilder.setAge(mAge);
        }
        if (mZip != null) {
            requestBuilder.setZip(mZip);
        }
        if (mKeyWords != null) {
            requestBuilder.setKeyWord(mKeyWords);
        }
        requestBuilder.enableVast();
        requestBuilder.enableVideo();
        requestBuilder.setSCWH();
        return requestBuilder;
    }

    private RequestAdTask.TaskListener createTaskLisntener(final boolean suppressErrors) {
        return new RequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(RequestAdResponse response) {
                // The response is stored before showContent posts its runnable, and that runnable
                // reads the field when it runs, so a newer response stored before then is the one
                // shown.
                adResponse = response;
                showContent(suppressErrors);
                // The next refresh uses the delay from the response that just arrived.
                resumeIfVisible();
            }

            @Override
            public void onTaskFailed(Exception ex) {
                if (!suppressErrors) {
                    notifyLoadAdFailed(ex);
                }
                // A failed fetch still reschedules, using the delay from the last successful
                // response. If no response has ever arrived, adResponse is null and startRefresh
                // schedules nothing.
                resumeIfVisible();
            }
        };
    }

    private void resumeIfVisible() {
        if (visible) {
            resumeRefresh();
        }
    }

    /**
     * The previous creative is destroyed before its replacement is added. This view is then
     * resized to the response's preferred size.
     */
    private void showContent(final boolean suppressErrors) {
        handler.post(() -> {
            if (adResponse != null) {
                if (contentView != null) {
                    contentView.destroy();
                }
                // suppressErrors is passed down, so the creative also stays silent about loads and
                // errors on refreshed ads.
                contentView = new ThumbnailCreativeView(getContext(), adResponse, createAdListener(), suppressErrors, createImpressionListener(), width, height, position, marginX, marginY);
                contentView.setBackgroundColor(adResponse.getBackground());
                contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                setLayoutParams(ThumbnailLayoutUtils.createLayoutParams(adResponse, getContext(), getLayoutParams()));
                addView(contentView);
            }
        });
    }

    /**
     * Detaches this view from whatever parent holds it, for example the RelativeLayout wrapper
     * made by addToActivity.
     */
    private void releaseViews() {
        if (contentView != null) {
            contentView.destroy();
            contentView = null;
        }
        if (contentLoader != null) {
            contentLoader.destroy();
            contentLoader = null;
        }
        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    /**
     * Clearing adListener means notifications that are still queued on the handler find null when
     * they run and do nothing.
     */
    private void reset() {
        adResponse = null;
        adListener = null;
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
    }

    /**
     * Bridges creative events to the publisher listener. The creative passes a null Ad, and the
     * notify methods substitute this view. Shown and completed events are dropped.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, Exception what) {
                notifyLoadAdFailed(what);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {

            }
        };
    }

    private void notifyLoadAdFailed(final Exception what) {
        // adListener is read when the runnable runs, not when it is posted.
        handler.post(() -> {
            if (adListener != null) {
                adListener.onError(ThumbnailAdView.this, what);
            }
        });
    }

    private void notifyAdLoaded() {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded(ThumbnailAdView.this);
            }
        });
    }

    private void notifyAdClicked() {
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdClicked(ThumbnailAdView.this);
            }
        });
        // Click trackers fire right away on the calling thread, whether or not a listener is set.
        if (adResponse != null) {
            adResponse.callClickTrackers();
        }
    }


    private void registerScreenStateBroadcastReceiver() {
        // When the screen turns off, refresh pauses. When the user unlocks, refresh resumes, but
        // only while the window is visible.
        mScreenStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (visible) {
                        pauseRefresh();
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    if (visible) {
                        resumeRefresh();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenStateReceiver, filter);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        // unregisterReceiver throws when the receiver is not registered. Any such exception is
        // ignored.
        try {
            getContext().unregisterReceiver(mScreenStateReceiver);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Cancelling first keeps at most one timer pending. The restart always waits the full delay,
     * not the time that was left.
     */
    private void resumeRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        startRefresh();
    }

    /**
     * Takes the delay in milliseconds from the response. Example: getRefresh() of 30000 runs one
     * fetch 30 s later, and the fetch's completion schedules the next one. With no response, or a
     * delay of zero or less, nothing is scheduled.
     */
    private void startRefresh() {
        int refreshTimeMillis;
        if (adResponse != null && adResponse.getRefresh() > 0) {
            refreshTimeMillis = adResponse.getRefresh();
        } else {
            return;
        }
        RefreshTask refreshTask = new RefreshTask(this);
        refreshTimer = new Timer();
        // The task runs on the Timer's own thread, so fetchAd(true) is called off the main thread.
        refreshTimer.schedule(refreshTask, refreshTimeMillis);
    }

    private void pauseRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Each call wraps this view in a new RelativeLayout and adds it to android.R.id.content, using
     * gravity and margins from the position code.
     */
    private void addToActivity(Activity activity, int position, int marginx, int marginy) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new RelativeLayout(context);
        container.setLayoutParams(layoutParams);
        container.addView(this);

        ViewGroup content = ((ViewGroup) activity.findViewById(android.R.id.content));

        FrameLayout.LayoutParams params = ThumbnailLayoutUtils.createPositionedLayoutParams(position, marginx, marginy);

        content.addView(container, params);
    }

    /**
     * On an impression, fires the impression URL and passes the response's maximum viewability
     * time to the manager. It then records the ad id as seen and, on the main thread, loads the
     * response into a new ImpressionWebView.
     */
    private AdContainerView.ImpressionListener createImpressionListener() {
        return new AdContainerView.ImpressionListener() {
            @Override
            public void onImpression(ImpressionManager impressionManager) {
                if (adResponse != null) {
                    adResponse.callAdImpressionUrl();
                    if (impressionManager != null) {
                        impressionManager.setMaxViewabilityTime(adResponse.getMaxViewabilityTime());
                    }
                    new AdPreferences(getContext()).addSeenThumbnailAdId(adResponse.getAdId());
                    // The response is captured in a local so the posted runnable uses the ad that
                    // made the impression, even if adResponse is replaced or reset to null first.
                    final RequestAdResponse response = adResponse;
                    handler.post(() -> {
                        if (contentLoader != null) {
                            contentLoader.destroy();
                        }
                        contentLoader = new ImpressionWebView(context);
                        contentLoader.loadImpression(response);
                    });
                }
            }
        };
    }

    @Override
    public void loadAd() {
        fetchAd(false);
    }

    /**
     * The new size takes effect only in the creative built for the newly fetched ad.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        fetchAd(false);
    }

    @Override
    public void destroy() {
        // The timer stops first so no refresh fetch starts during teardown. Views are released
        // next, and then state is cleared and the request cancelled.
        pauseRefresh();
        releaseViews();
        reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerScreenStateBroadcastReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterScreenStateBroadcastReceiver();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible restarts the timer with a full delay. Any other visibility cancels it.
        if (visibility == VISIBLE) {
            visible = true;
            resumeIfVisible();
        } else {
            visible = false;
            pauseRefresh();
        }
    }

    /**
     * The previous wrapper is always removed first. Returns true only when isAdLoaded is true and
     * adding to the activity threw nothing.
     */
    public boolean showInActivity(boolean isAdLoaded, Activity activity) {
        removeFromActivity(activity);
        if (isAdLoaded) {
            try {
                addToActivity(activity, position, marginX, marginY);

                return true;
            } catch (Exception ex) {
            }
        }
        return false;
    }

    /**
     * Returns true only when the wrapper and the activity are non-null and removal did not throw.
     */
    public boolean removeFromActivity(Activity activity) {
        try {
            if (container != null && activity != null) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(container);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setThumbnailAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Run on the Timer thread, it starts a refresh fetch with errors suppressed.
     */
    private class RefreshTask extends TimerTask {
        private final ThumbnailAdView adView;

        RefreshTask(ThumbnailAdView adView) {
            super();
            this.adView = adView;
        }

        @Override
        public void run() {
            adView.fetchAd(true);
        }
    }
}
