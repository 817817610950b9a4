/*
 * Infeed ad view. loadAd builds an ad request from the inherited targeting fields and runs it as a
 * RequestAdTask, cancelling any earlier task. On success the response is stored, and showContent
 * adds a new BannerAdView that fills this frame, destroying the previous one first. The banner's
 * callbacks become InfeedListener calls. Its impression callback fires the response's impression
 * URL, loads an ImpressionWebView and records the ad id in AdPreferences. mAdResponse is the state
 * these steps share. destroy clears it, so a posted showContent run afterwards finds nothing to
 * show.
 */
package com.zalnelia.bluestack.sdk.perf.infeed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.banner.BannerAdView;
import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.base.BaseAdView;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.listener.InfeedListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdSize;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionManager;

/**
 * Infeed ad of the frame's size (dp): asks the ad server with c_infeed and shows the creative in a
 * BannerAdView, as the banner does.
 */
public class PerfInfeedView extends BaseAdView implements Ad {

    private RequestAdResponse mAdResponse;
    private BannerAdView mBannerView;
    private ImpressionWebView mImpressionWebView;
    private InfeedListener mInfeedListener;

    public PerfInfeedView(Context context, String publisherId, int width, int height) {
        super(context, publisherId, width, height);
    }

    private RequestBuilder getInfeedRequest() {
        // The infeed shares the banner's seen ad id.
        String seenAd = new AdPreferences(getContext()).getSeenBannerAdId();
        RequestBuilder adRequest = new RequestBuilder(getContext(), mPublisherId, seenAd);
        // Each targeting value is added only when it is set, so unset values stay out of the
        // request.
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
        if (mKeyWords != null) {
            adRequest.setKeyWord(mKeyWords);
        }
        // The same dp size also decides below whether video may be requested.
        adRequest.setAdSize(mDPWidth, mDPHeight);
        // Same video rule as the banner: video and VAST only from 267x150 up.
        if (mDPWidth >= AdSize.MIN_VIDEO_WIDTH && mDPHeight >= AdSize.MIN_VIDEO_HEIGHT) {
            adRequest.enableVast();
            adRequest.enableVideo();
        }
        adRequest.enableInfeed();
        adRequest.setSCWH();
        return adRequest;
    }

    private RequestAdTask.TaskListener createTaskListener() {
        return new RequestAdTask.TaskListener() {
            @Override
            public void onTaskSucceed(RequestAdResponse adResponse) {
                // Stored before showContent, so the posted runnable reads the newest response.
                mAdResponse = adResponse;
                showContent();
            }

            @Override
            public void onTaskFailed(Exception ex) {
                notifyFailed(ex);
            }
        };
    }

    private void showContent() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because destroy may have cleared the response
                // after the post.
                if (mAdResponse != null) {
                    // A reload replaces the creative: the old banner is destroyed before the new
                    // one is added.
                    if (mBannerView != null) {
                        mBannerView.destroy();
                    }
                    mBannerView = new BannerAdView(getContext(), mAdResponse, createAdListener(), false,
                            createImpressionListener());
                    mBannerView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    addView(mBannerView);
                }
            }
        });
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdShownVpaid() {
            }

            @Override
            public void onError(Ad ad, Exception ex) {
                notifyError(ex);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (mInfeedListener != null) {
                    mInfeedListener.onInfeedLoaded(PerfInfeedView.this);
                }
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (mInfeedListener != null) {
                    mInfeedListener.onInfeedClicked(PerfInfeedView.this);
                }
                // Click trackers fire after the listener is told, and only while a response is
                // held.
                if (mAdResponse != null) {
                    mAdResponse.callClickTrackers();
                }
            }
        };
    }

    private AdContainerView.ImpressionListener createImpressionListener() {
        return new AdContainerView.ImpressionListener() {
            @Override
            public void onImpression(ImpressionManager impressionManager) {
                // Ignored once destroy has cleared the response.
                if (mAdResponse == null) {
                    return;
                }
                mAdResponse.callAdImpressionUrl();
                if (impressionManager != null) {
                    impressionManager.setMaxViewabilityTime(mAdResponse.getMaxViewabilityTime());
                }
                // Kept in a final local so the posted runnable still loads this response even if
                // mAdResponse changes or is cleared before it runs.
                final RequestAdResponse response = mAdResponse;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A new ImpressionWebView is created for each impression that arrives.
                        mImpressionWebView = new ImpressionWebView(getContext());
                        mImpressionWebView.loadImpression(response);
                    }
                });
                new AdPreferences(getContext()).addSeenBannerAdId(mAdResponse.getAdId());
            }
        };
    }

    /**
     * A request that fails is reported through onInfeedFailed.
     */
    private void notifyFailed(final Exception ex) {
        // Posted through mHandler, while notifyError calls the listener directly on the caller's
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfeedListener != null) {
                    mInfeedListener.onInfeedFailed(PerfInfeedView.this, ex);
                }
            }
        });
    }

    /**
     * A creative that fails to render is reported through onInfeedError.
     */
    private void notifyError(Exception ex) {
        if (mInfeedListener != null) {
            mInfeedListener.onInfeedError(this, ex);
        }
    }

    @Override
    public void loadAd() {
        // An earlier request that is still running is cancelled before a new one starts.
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        mRequestThread = new RequestAdTask(getInfeedRequest(), createTaskListener());
        mRequestThread.start();
    }

    @Override
    public void destroy() {
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mRequestThread != null) {
            mRequestThread.cancel();
        }
        // Detaches this view from its parent so that it stops showing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mImpressionWebView != null) {
            mImpressionWebView.destroy();
            mImpressionWebView = null;
        }
        // Cleared last. A showContent or notifyFailed runnable already posted then finds no
        // response or no listener and does nothing.
        mInfeedListener = null;
        mAdResponse = null;
    }

    public RequestAdResponse getAdResponse() {
        return mAdResponse;
    }

    /**
     * May be set at any time, because the callbacks read the field when they fire.
     */
    public void setInfeedListener(InfeedListener infeedListener) {
        mInfeedListener = infeedListener;
    }
}
