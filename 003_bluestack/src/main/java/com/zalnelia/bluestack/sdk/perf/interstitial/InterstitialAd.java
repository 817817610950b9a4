/*
 * Loads, holds and shows one interstitial ad for an ad unit. loadAd builds a request from the
 * targeting fields and the stored seen-ad id, and the task listener stores the response. Formats
 * other than image and video are preloaded by the shared AdRenderer, while image and video
 * responses get an optional expiry timer. show either asks the renderer to display the ad or hands
 * the response to the ad activity through the static pendingAdResponse. Click and close news comes
 * back either as RendererEvents or as local broadcasts on this instance's own action, and both
 * paths clear the response on close.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore;
import com.zalnelia.bluestack.renderer.AdClickEvent;
import com.zalnelia.bluestack.renderer.AdClosedEvent;
import com.zalnelia.bluestack.renderer.AdDisplayedEvent;
import com.zalnelia.bluestack.renderer.AdErrorEvent;
import com.zalnelia.bluestack.renderer.AdImpressionEvent;
import com.zalnelia.bluestack.renderer.AdLaunchEvent;
import com.zalnelia.bluestack.renderer.RendererEvent;
import com.zalnelia.bluestack.renderer.RendererEventListener;
import com.zalnelia.bluestack.sdk.perf.AdRenderer;
import com.zalnelia.bluestack.sdk.perf.RendererRequest;
import com.zalnelia.bluestack.sdk.perf.WebAdRequest;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.InterstitialAdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.request.RequestTask;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdPlacement;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdResponseData;
import com.zalnelia.bluestack.sdk.perf.util.AdSlot;
import com.zalnelia.bluestack.sdk.perf.util.ClickHandler;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionEvent;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.ExpireTimer;

import java.sql.Timestamp;

public class InterstitialAd implements Ad, RendererEventListener {

    private static final AdPresenterStore adPresenterStore = DependencyProvider.INSTANCE.getAdPresenterStore();

    private String adUnitId;
    private Context context;
    private Handler handler;
    /**
     * True from a launch or an AdDisplayedEvent until a close arrives, and while true both loadAd
     * and show do nothing.
     */
    private boolean adDisplayed;
    private Gender gender;
    private String keyword;
    private Location location;
    private RequestAdResponse adResponse;
    private String age;
    private String zip;
    private RequestTask requestTask;
    private InterstitialAdListener adListener;
    private String eventAction;
    /**
     * This one static slot is shared by every instance. show writes it just before starting the
     * activity, and BaseAdActivity.readAdData reads it.
     */
    public static RequestAdResponse pendingAdResponse;
    private ImpressionEvent impressionEvent;
    private AdRenderer renderer;
    /**
     * Set only by the expiry timer for image and video responses. Renderer-backed ads report
     * expiry through the renderer instead.
     */
    private boolean adExpired = false;
    private ExpireTimer expireTimer;

    /**
     * Handles messages the ad activity broadcasts on eventAction. CLICKED and CLOSED are acted on,
     * and any other action, such as COMPLETED, is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AdAction msg = (AdAction) intent.getExtras().getSerializable("message");

            if (msg != null) {
                switch (msg) {
                    case CLICKED:
                        notifyAdClicked();
                        break;
                    case CLOSED:
                        // Clearing the response makes isLoaded false, so another loadAd is needed
                        // before the next show.
                        adResponse = null;
                        adDisplayed = false;
                        notifyInterstitialDismissed();
                        break;
                }
            }
        }
    };

    public InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        // Appending the creation timestamp gives this instance its own action. The action is
        // passed into the launch intent, and the ad activity uses it as its listener id.
        eventAction = "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + new Timestamp(System.currentTimeMillis());
        LocalBroadcastManager.getInstance(this.context).registerReceiver(eventReceiver, new IntentFilter(eventAction));
        // Load, error and display callbacks are posted through this main-looper handler.
        this.handler = new Handler(this.context.getMainLooper());
    }

    private void cancelRequest() {
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    /**
     * Any in-flight task is cancelled first, so only the latest request's response can be stored.
     */
    private void requestAd() {
        if (requestTask != null) {
            requestTask.cancel();
        }

        requestTask = RequestTask.create(buildRequest(), createTaskListener());
        requestTask.start();
    }

    private RequestBuilder buildRequest() {
        // The seen-ad ids that saveSeenAdId records go into every request.
        final String seenAdId = new AdPreferences(context).getSeenInterstitialAdId();
        final RequestBuilder builder = new RequestBuilder(context, adUnitId, seenAdId);

        // Targeting fields that were never set are left out of the request.
        if (location != null) {
            builder.setLatitude(location.getLatitude());
            builder.setLongitude(location.getLongitude());
        }

        if (age != null) {
            builder.setAge(age);
        }

        if (gender != null) {
            builder.setGender(gender);
        }

        if (zip != null) {
            builder.setZip(zip);
        }

        if (keyword != null) {
            builder.setKeyWord(keyword);
        }

        // The size is the screen size in dp, and VAST and video are always enabled.
        builder.setAdSize(PerfUtils.getScreenWidthDP(context), PerfUtils.getScreenHeightDP(context));
        builder.enableVast();
        builder.enableVideo();
        builder.setSCWH();
        return builder;
    }

    private RequestTask.TaskListener createTaskListener() {
        return new RequestTask.TaskListener() {

            @Override
            public void onTaskSucceed(RequestAdResponse response) {
                // Each success resets the renderer, the expiry flag and the timer, so nothing from
                // an earlier load carries over.
                adResponse = response;
                renderer = null;
                adExpired = false;
                if (expireTimer != null) {
                    expireTimer.cancel();
                    expireTimer = null;
                }
                // Any format other than IMAGE or VIDEO goes to the renderer to be loaded ahead of
                // show.
                if (isNonMediaResponse(response)) {
                    renderer = AdRenderer.getInstance();
                    // A RendererRequest names this object as listener, so its events arrive in
                    // onRendererEvent. A WebAdRequest gets eventAction instead, so its events
                    // arrive as broadcasts.
                    if (response.shouldUseRenderer()) {
                        renderer.load(context, new RendererRequest(response, AdSlot.INTERSTITIAL, InterstitialAd.this, null));
                    } else {
                        renderer.load(context, new WebAdRequest(response, AdSlot.INTERSTITIAL, eventAction, null));
                    }
                } else if (response.getExpire() > 0) {
                    expireTimer = ExpireTimer.create();
                    // getExpire is in seconds, so 30 becomes a 30000 ms timer. Zero or less
                    // schedules nothing and the ad never reads as expired.
                    expireTimer.schedule(response.getExpire() * 1000, () -> {
                        adExpired = true;
                        DebugLog.d("InterstitialAd", "InterstitialAd is expired");
                    });
                } 
                // Loaded is reported on every branch once the response is stored.
                notifyAdLoaded();
            }

            @Override
            public void onTaskFailed(final Exception ex) {
                notifyAdFailed(ex);
            }
        };
    }

    private void notifyAdLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    private void notifyAdFailed(final Exception ex) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, ex);
                }
            }
        });
    }

    private void notifyInterstitialDisplayed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Unlike load, error and display, this and dismissal run on the caller's thread without
     * posting.
     */
    private void notifyAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(InterstitialAd.this);
        }
    }

    private void notifyInterstitialDismissed() {
        if (adListener != null) {
            adListener.onInterstitialDismissed(InterstitialAd.this);
        }
    }

    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Display is
     * reported, the displayed flag set and the id saved only after startActivity returns, so on
     * ActivityNotFoundException none of this happens.
     */
    private void launchAdActivity(Intent launchIntent) {
        try {
            if (!(context instanceof Activity)) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(launchIntent);
            notifyInterstitialDisplayed();
            adDisplayed = true;
            saveSeenAdId(adResponse.getAdId());
        } catch (ActivityNotFoundException ex) {
            // no activity to show the ad; ignored
        }
    }

    /**
     * The preference write runs on a new thread, not the caller's.
     */
    private void saveSeenAdId(final int adId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AdPreferences adPref = new AdPreferences(context);
                adPref.addSeenInterstitialAdId(adId);
            }
        }).start();
    }

    /**
     * The IllegalArgumentException is swallowed, so destroy can run more than once.
     */
    private void unregisterEventReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        } catch (IllegalArgumentException ex) {
            //no receiver registered
        }
    }

    @Override
    public void loadAd() {
        // Does nothing while an ad is on screen. Otherwise the current response is dropped, so
        // isLoaded is false until the new response arrives.
        if (adDisplayed) {
            return;
        }
        adResponse = null;
        requestAd();
    }

    public RequestAdResponse getAdResponse() {
        return adResponse;
    }

    public boolean isLoaded() {
        return adResponse != null;
    }

    public void show() {
        // Requires a stored response and no ad on screen.
        if (!isLoaded() || adDisplayed) {
            return;
        }
        // The expiry timer is stopped, so an ad already being shown is never marked expired
        // afterwards.
        if (expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }
        if (renderer != null) {
            renderer.show(context);
        } else {
            // Set before the intent is built so the activity finds the response when it starts.
            pendingAdResponse = adResponse;
            final Intent intent = IntentFactory.createIntentForAdActivity(context, eventAction, null);
            launchAdActivity(intent);
        }
    }

    public void setAdListener(final InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Clearing the listener makes callbacks already posted to the handler do nothing. After
     * unregistering, broadcasts from an open ad activity are no longer received.
     */
    @Override
    public void destroy() {
        cancelRequest();
        unregisterEventReceiver();
        adListener = null;
        adResponse = null;
        if (expireTimer != null) {
            expireTimer.cancel();
        }
        expireTimer = null;
        if (impressionEvent != null) {
            impressionEvent.stop();
            impressionEvent = null;
        }
        if (renderer != null) {
            renderer.destroy();
        }
    }

    private boolean isNonMediaResponse(RequestAdResponse response) {
        return response.getFormat() != AdFormat.IMAGE && response.getFormat() != AdFormat.VIDEO;
    }

    /**
     * When a renderer is present its own expiry answer is used, and the local flag is ignored.
     */
    public boolean isAdExpired() {
        if (renderer != null) {
            return renderer.isExpired();
        }
        return adExpired;
    }

    @Override
    public void onRendererEvent(RendererEvent event) {
        // The response is captured once, so the impression task posted below uses the response
        // current at event time even if a close later clears the field.
        final RequestAdResponse response = adResponse;
        if (event instanceof AdDisplayedEvent) {
            adDisplayed = true;
            notifyInterstitialDisplayed();
        } else if (event instanceof AdLaunchEvent) {
            final Intent intent = ((AdLaunchEvent) event).getIntent();
            launchAdActivity(intent);
        } else if (event instanceof AdImpressionEvent) {
            if (response == null) {
                DebugLog.d("InterstitialAd", "Ignoring impression event - ad response is null");
                return;
            }
            handler.post(() -> {
                // Each impression builds a new ImpressionEvent, replacing the one that destroy
                // would stop.
                impressionEvent = new ImpressionEvent(context, response, new AdPreferences(context), new ImpressionWebView(context));
                impressionEvent.track(AdPlacement.INTERSTITIAL, (AdImpressionEvent) event);
            });
        } else if (event instanceof AdClickEvent) {
            if (response == null) {
                DebugLog.d("InterstitialAd", "Ignoring click event - ad response is null");
                return;
            }
            final AdResponseData data = new AdResponseData(response);
            final ClickHandler clickHandler = new ClickHandler(data);
            // The response's click type decides how the click URL is handled, and trackers and the
            // listener follow.
            clickHandler.handle(context, ((AdClickEvent) event).getClickUrl(), response.getClicktype());
            response.callClickTrackers();
            notifyAdClicked();
        } else if (event instanceof AdClosedEvent) {
            // Applies the same reset as the CLOSED broadcast, so both delivery paths end in the
            // same state.
            adResponse = null;
            adDisplayed = false;
            notifyInterstitialDismissed();
        } else if (event instanceof AdErrorEvent) {
            notifyAdFailed(((AdErrorEvent) event).getException());
        } else {
            DebugLog.d("InterstitialAd", "Received unknown event: " + event.getClass().getName());
        }
    }
}
