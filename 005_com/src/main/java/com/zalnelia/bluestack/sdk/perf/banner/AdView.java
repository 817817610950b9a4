/*
 * A banner view that requests ads, shows each response in a freshly built BannerAdView child and
 * re-requests on a timer while its window is visible. loadAd calls fetchAd, which runs a
 * RequestAdTask. Its listener stores the response and posts showContent to the main thread, which
 * replaces the old banner and resizes this view to the response's preferred size. After each
 * response or failed request, a visible view schedules a one-shot Timer, and its RefreshTask calls
 * fetchAd(true). Window visibility and screen-off or user-present broadcasts pause and resume that
 * timer. Listener callbacks are reposted to the main thread, and a failed refresh is not reported.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdView
        extends BaseAdView implements Ad {
    /**
     * Package-private so BannerImpressionListener and ImpressionWebViewTask can read the response,
     * the handler, the context and the impression web view.
     */
    RequestAdResponse mAdResponse;
    ImpressionWebView mImpressionWebView;
    Handler mHandler;
    Context mContext;
    /**
     * Written only in onWindowVisibilityChanged; every path that would restart the refresh timer
     * checks it first.
     */
    private boolean mIsVisible;
    private BannerAdView mBannerView;
    /**
     * A new Timer per refresh cycle; each is cancelled and dropped before another is created.
     */
    private Timer mRefreshTimer;
    private AdListener mAdListener;
    private AdSize mAdSize;

    public AdView(Context paramContext, String paramString, AdSize paramAdSize) {
        super(paramContext, paramString, paramAdSize);
        mContext = paramContext;
        mAdSize = paramAdSize;
        // Bound to the main looper, so every post below runs on the UI thread whatever thread the
        // request or timer callback came from.
        mHandler = new Handler(paramContext.getMainLooper());
    }

    /**
     * The field is stored before showContent posts, and the runnable reads the field when it runs,
     * so it renders the latest response at that moment.
     */
    private void onAdResponseReceived(RequestAdResponse adResponse, boolean refresh) {
        mAdResponse = adResponse;
        showContent(refresh);
        if (mIsVisible) {
            resumeRefresh();
        }
    }

    private void fetchAd(boolean refresh) {
        // Cancelling the previous task keeps a refresh from racing an earlier request that is
        // still in flight.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestAdTask(getBannerRequest(), createTaskLisntener(refresh));
        mRequestThread.start();
    }

    private RequestBuilder getBannerRequest() {
        // Passes the last seen banner id, which BannerImpressionListener records after each
        // impression.
        String seenBannerAd = new AdPreferences(getContext()).getSeenBannerAdId();
        RequestBuilder adRequest = new RequestBuilder(getContext(), mPublisherId, seenBannerAd);
        if (mLocation != null) {
            adRequest.setLatitude(mLocation.getLatitude());
            adRequest.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            adRequest.setGender(mGender);
        }
        if (mAge != null) {
            adRequest.setAge(mAge);
        }
        if (mZip != null) {
            adRequest.setZip(mZip);
        }
        if (mAdSize != null) {
            adRequest.setAdSize(mAdSize.getWidth(), mAdSize.getHeight());
        }
        if (mKeyWords != null) {
            adRequest.setKeyWord(mKeyWords);
        }
        // VAST and video are requested only for slots of at least 267 by 150, e.g. 300x250
        // qualifies but 320x50 does not.
        if ((this.mAdSize != null) && (this.mAdSize.getWidth() >= 267) && (this.mAdSize.getHeight() >= 150)) {
            adRequest.enableVast();
            adRequest.enableVideo();
        }
        adRequest.setSCWH();
        return adRequest;
    }

    private RequestAdTask.TaskListener createTaskLisntener(final boolean refresh) {
        return new RequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(RequestAdResponse adResponse) {
                onAdResponseReceived(adResponse, refresh);
            }

            @Override
            public void onTaskFailed(Exception ex) {
                // Only the initial load reports failure; after a failed refresh the timer is
                // simply rescheduled if the view is visible.
                if (!refresh) {
                    notifyLoadAdFailed(ex);
                }
                if (mIsVisible) {
                    resumeRefresh();
                }
            }
        };
    }

    private void showContent(final boolean refresh) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Guards against destroy having cleared the response before this posted runnable
                // runs.
                if (mAdResponse != null) {
                    if (mBannerView != null) {
                        // Releases the previous banner before a replacement is built from the new
                        // response.
                        mBannerView.destroy();
                    }
                    Context localContext = getContext();
                    mBannerView = new BannerAdView(localContext,
                            mAdResponse, createAdListener(), refresh, createImpressionListener());
                    // -1 is MATCH_PARENT, so the banner fills this view, which updateBannerSize
                    // then sizes.
                    mBannerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                    updateBannerSize();
                    AdView.this.addView(mBannerView);
                }
            }
        });
    }

    /**
     * Sizes this view itself, creating layout params when it has not been laid out in a parent
     * yet.
     */
    private void updateBannerSize() {
        int width = getBannerWidth();
        int height = getBannerHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    private int getBannerHeight() {
        int height = mAdResponse.getPreferredHeight();
        // A preferred height of 0 becomes -1 (MATCH_PARENT); otherwise dp are converted to pixels,
        // e.g. 50 dp at density 2 gives 100 px.
        return height == 0 ? -1 : (int) PerfUtils.convertDpToPixel(height, getContext());
    }

    private int getBannerWidth() {
        int width = mAdResponse.getPreferredWidth();
        return width == 0 ? -1 : (int) PerfUtils.convertDpToPixel(width, getContext());
    }

    private void notifyLoadAdFailed(final Exception ex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(AdView.this, ex);
                }
            }
        });
    }

    private void notifyAdLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    private void notifyAdClicked() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    private void startRefresh() {
        // A refresh value of zero or less turns refreshing off.
        if ((mAdResponse == null) || (mAdResponse.getRefresh() <= 0)) {
            return;
        }
        int period = mAdResponse.getRefresh();
        TimerTask task = new RefreshTask(this);
        mRefreshTimer = new Timer();
        // One-shot schedule: the value is used as a delay in milliseconds, and the next cycle is
        // only set up when the resulting request succeeds or fails.
        mRefreshTimer.schedule(task, period);
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdShownVpaid() {
            }

            @Override
            public void onError(Ad ad, Exception ex) {
                notifyLoadAdFailed(ex);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {
            }

            // Notifies the listener and also fires the current response's click trackers.
            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
                if (mAdResponse != null) {
                    mAdResponse.callClickTrackers();
                }
            }
        };
    }

    private void unregisterScreenStateBroadcastReceiver() {
        // Unregistering throws when no receiver is registered, e.g. when detached before ever
        // being attached, so the exception is ignored.
        try {
            getContext().unregisterReceiver(mScreenStateReceiver);
        } catch (Exception localException) {
        }
    }

    /**
     * A new receiver is made on each attach; screen off pauses and user present resumes
     * refreshing, both only while the window is visible.
     */
    private void registerScreenStateBroadcastReceiver() {
        mScreenStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    if (mIsVisible) {
                        pauseRefresh();
                    }
                } else if ("android.intent.action.USER_PRESENT".equals(action) && mIsVisible) {
                    resumeRefresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        getContext().registerReceiver(mScreenStateReceiver, filter);
    }

    private void resumeRefresh() {
        // Cancels any pending timer first so that only one refresh is ever scheduled at a time.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        startRefresh();
    }

    private void pauseRefresh() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    private AdContainerView.ImpressionListener createImpressionListener() {
        return new BannerImpressionListener(this);
    }

    @Override
    public void loadAd() {
        fetchAd(false);
    }

    /**
     * Shows a response supplied by the caller without any request; refreshing then starts only if
     * the view is already visible.
     */
    public void loadAdFromResponse(RequestAdResponse response) {
        onAdResponseReceived(response, false);
    }

    /**
     * Tears down child views, the request and the timer. Clearing the listener and the response
     * last makes notifications and showContent runnables that are still queued do nothing.
     */
    @Override
    public void destroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        pauseRefresh();
        if ((getParent() != null) && ((getParent() instanceof ViewGroup))) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        mAdListener = null;
        mAdResponse = null;
    }

    /**
     * Requires a response to have been received, since it reads the field directly.
     */
    public int getPreferredHeight() {
        return mAdResponse.getPreferredHeight();
    }

    public RequestAdResponse getAdResponse() {
        return mAdResponse;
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
        // 0 is View.VISIBLE; any other visibility pauses refreshing.
        if (visibility == 0) {
            mIsVisible = true;
            resumeRefresh();
        } else {
            mIsVisible = false;
            pauseRefresh();
        }
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Runs on the Timer's own thread, so fetchAd(true) starts the refresh request from there.
     */
    private class RefreshTask
            extends TimerTask {
        private final AdView adView;

        RefreshTask(AdView paramAdView) {
            adView = paramAdView;
        }

        @Override
        public void run() {
            adView.fetchAd(true);
        }
    }
}
