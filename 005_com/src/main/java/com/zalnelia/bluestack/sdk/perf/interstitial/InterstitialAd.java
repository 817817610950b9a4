/*
 * Loads one interstitial ad with a RequestAdTask and shows it in one of two ways: through the
 * sdk.perf.InterstitialAd renderer for formats other than IMAGE and VIDEO, or by launching the ad
 * activity with the response placed in a static field. Each instance registers a local broadcast
 * receiver on its own action string. The activity path reports close and click events as
 * broadcasts on that action, while a renderer gets either this object as its event listener (see
 * onEvent) or the action string. loadAd must run before show. Load, error and display callbacks
 * are posted to the main looper, while click and dismiss callbacks run on the caller's thread.
 * destroy cancels the request and timer and unregisters the receiver.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore;
import com.zalnelia.bluestack.renderer.AdCreativeEventListener;
import com.zalnelia.bluestack.renderer.ClickEvent;
import com.zalnelia.bluestack.renderer.ImpressionEvent;
import com.zalnelia.bluestack.renderer.RenderFailedEvent;
import com.zalnelia.bluestack.renderer.ShowFailedEvent;
import com.zalnelia.bluestack.renderer.SourcedRenderer;
import com.zalnelia.bluestack.renderer.SourcedRendererImpl;
import com.zalnelia.bluestack.renderer.ViewableSource;
import com.zalnelia.bluestack.sdk.perf.AdContextWithId;
import com.zalnelia.bluestack.sdk.perf.AdContextWithListener;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.InterstitialAdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.util.AdAction;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdLoader;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper;
import com.zalnelia.bluestack.sdk.perf.util.ClickHandler;
import com.zalnelia.bluestack.sdk.perf.util.Gender;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.TaskScheduler;

import java.util.UUID;

/**
 * InterstitialAd loads and displays an interstitial ad within your app.<br> <br> <b>Note:</b>
 * You may use a single instance of this class to load a single interstitial ad at a time.
 */
public class InterstitialAd implements Ad, AdCreativeEventListener {

  private final static AdPresenterStore presenterStore = DependencyProvider.INSTANCE.getAdPresenterStore();
  /**
   * show writes the response here before launching the activity; being static, it is shared by
   * every instance, so the latest show from any instance overwrites it.
   */
  public static RequestAdResponse sharedAdResponse;
  /**
   * Used only when no renderer exists; the expiry timer sets it, and loadAd clears it.
   */
  private boolean expired = false;
  /**
   * True from a successful display until a CLOSED broadcast or an ImpressionEvent; while true,
   * loadAd and show return at once.
   */
  private boolean adDisplayed;
  private String eventAction;
  private Context context;
  private InterstitialAdListener listener;
  /**
   * Reads the AdAction stored under "message" in broadcasts sent to eventAction; any other action
   * value is ignored.
   */
  private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      AdAction adAction = (AdAction) bundle.getSerializable("message");
      if (adAction != null) {
        switch (adAction) {
          case CLOSED:
            // Clearing the response makes hasAdResponse false, so another loadAd is needed before
            // show can run again.
            InterstitialAd.this.adResponse = null;
            adDisplayed = false;
            notifyInterstitialDismissed();
            break;
          case CLICKED:
            notifyAdClicked();
            break;
        }
      }
    }
  };
  private RequestAdResponse adResponse;
  private String placementId;
  private RequestAdTask requestTask;

  private TaskScheduler expiryTimer;
  private Location location;
  private String keyWord;
  private Gender gender;
  private String zip;
  private String age;
  private Handler handler;
  private com.zalnelia.bluestack.sdk.perf.InterstitialAd adRenderer;
  private AdLoader impressionTracker;

  public InterstitialAd(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;
    // A random UUID is appended so that each instance listens on its own action string.
    this.eventAction = "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + UUID.randomUUID();

    // Listen for events
    LocalBroadcastManager
        .getInstance(this.context)
        .registerReceiver(
            messageReceiver,
            new IntentFilter(this.eventAction)
        );

    // Bound to the main looper, so the listener callbacks posted through it run on the UI thread.
    handler = new Handler(this.context.getMainLooper());
  }

  /****************************************
   * start the request.                   *
   ****************************************/
  private void startRequest() {
    // Cancels any request still running before it is replaced, so only one task is held at a time.
    if (requestTask != null) {
      requestTask.cancel();
    }
    requestTask = RequestAdTask.create(buildRequestBuilder(), createRequestCallback());
    requestTask.start();
  }

  /*********************************************
   * Build the request using the RequestBuider *
   *********************************************/
  private RequestBuilder buildRequestBuilder() {
    AdPreferences preferences = new AdPreferences(context);
    // Ids recorded by saveSeenAdId after each activity display are passed into the new request.
    String seenLinearAdIds = preferences.getSeenInterstitialAdId();
    RequestBuilder builder = new RequestBuilder(context, placementId, seenLinearAdIds);
    if (this.location != null) {
      builder.setLatitude(this.location.getLatitude());
      builder.setLongitude(this.location.getLongitude());
    }
    if (this.age != null) {
      builder.setAge(this.age);
    }
    if (this.gender != null) {
      builder.setGender(this.gender);
    }
    if (this.zip != null) {
      builder.setZip(this.zip);
    }
    if (this.keyWord != null) {
      builder.setKeyWord(this.keyWord);
    }
    //Add Device screen dimensions
    builder.setAdSize(
        PerfUtils.getScreenWidthDP(this.context),
        PerfUtils.getScreenHeightDP(this.context)
    );
    builder.enableVast();
    builder.enableVideo();
    builder.setSCWH();
    return builder;
  }

  /*************************
   * Request Task Callback *
   *************************/
  private RequestAdTask.TaskListener createRequestCallback() {
    return new RequestAdTask.TaskListener() {
      @Override
      public void onTaskSucceed(RequestAdResponse adResponse) {
        // Stored first, so show, hasAdResponse and isExpired see the response even before
        // onAdLoaded is delivered.
        InterstitialAd.this.adResponse = adResponse;
        // Any format other than IMAGE or VIDEO goes through sdk.perf.InterstitialAd, which also
        // owns expiry (see isExpired).
        if (isHtmlAd(adResponse)) {
          adRenderer = com.zalnelia.bluestack.sdk.perf.InterstitialAd.create();
          // With shouldUseRenderer the renderer gets this object as listener, so its events arrive
          // in onEvent; otherwise it gets eventAction, so events come back as broadcasts to
          // messageReceiver.
          if (adResponse.shouldUseRenderer()) {
            adRenderer.show(context, new AdContextWithListener(adResponse, PlacementType.INTERSTITIAL, InterstitialAd.this, null));
          } else {
            adRenderer.show(context, new AdContextWithId(adResponse, PlacementType.INTERSTITIAL, eventAction, null));
          }
        } else if (adResponse.getExpire() > 0) {
          expiryTimer = TaskScheduler.create();
          expiryTimer.schedule(adResponse.getExpire() * 1000L, () -> {
            expired = true;
            DebugLog.d("InterstitialAd", "InterstitialAd is expired");
          });
        }
        // Sent on both branches, after the renderer's show call returns.
        notifyAdLoaded();
      }

      @Override
      public void onTaskFailed(final Exception e) {
        notifyAdError(e);
      }
    };
  }

  private void notifyAdLoaded() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onAdLoaded(InterstitialAd.this);
        }
      }
    });
  }

  private void notifyAdError(final Exception e) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onError(InterstitialAd.this, e);
        }
      }
    });
  }

  private void notifyInterstitialDisplayed() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) {
          listener.onInterstitialDisplayed(InterstitialAd.this);
        }
      }
    });
  }

  /**
   * Unlike the load, error and display callbacks, this is not posted, so it runs on whichever
   * thread delivered the event.
   */
  private void notifyAdClicked() {
    if (listener != null) {
      listener.onAdClicked(InterstitialAd.this);
    }
  }

  private void notifyInterstitialDismissed() {
    if (listener != null) {
      listener.onInterstitialDismissed(InterstitialAd.this);
    }
  }

  /************************************
   * Helper method to launch an intent*
   ************************************/
  private void launchIntent(Intent intent) {
    try {
      if (!(context instanceof Activity)) {
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
      // Reached only if startActivity did not throw. On ActivityNotFoundException there is no
      // callback, adDisplayed stays false and the id is not saved.
      notifyInterstitialDisplayed();
      adDisplayed = true;
      saveSeenAdId(adResponse.getAdId());
    } catch (ActivityNotFoundException e) {
      // ignore the error
    }
  }

  /**************************************************************
   * Helper method to add the current AdId as seenInterstitialAdId *
   **************************************************************/
  private void saveSeenAdId(final int adId) {
    // The preference write runs on a new background thread; adId is captured by value when the
    // thread is created.
    Thread th = new Thread(new Runnable() {
      @Override
      public void run() {
        AdPreferences preferences = new AdPreferences(context);
        preferences.addSeenInterstitialAdId(adId);
      }
    });
    th.start();
  }

  /*************************************
   * Function to cancel the ad request *
   *************************************/
  private void cancelRequest() {
    if (requestTask != null) {
      requestTask.cancel();
    }
  }

  private void unregisterMessageReceiver() {
    // An IllegalArgumentException from unregistering is swallowed so that destroy can continue.
    try {
      LocalBroadcastManager.getInstance(context)
          .unregisterReceiver(messageReceiver);
    } catch (IllegalArgumentException e) {
      // ignore the error
    }
  }

  private boolean isHtmlAd(RequestAdResponse adResponse) {
    // Everything except IMAGE and VIDEO counts, including a null format.
    return adResponse.getFormat() != AdFormat.IMAGE && adResponse.getFormat() != AdFormat.VIDEO;
  }

  /**
   * Load request to fetch interstitialAd
   */
  public void loadAd() {
    // A reload while an ad is on screen is ignored.
    if (adDisplayed) {
      return;
    }
    // Drops the previous ad's state so that show and isExpired cannot act on it while the new
    // request runs.
    adResponse = null;
    adRenderer = null;
    expired = false;
    cancelExpiryTimer();
    startRequest();
  }

  /**
   * @return {@link RequestAdResponse} - Once loadAd and onAdLoaded has been emitted this will return
   *         the ad response.
   */
  public RequestAdResponse getAdResponse() {
    return adResponse;
  }

  public boolean hasAdResponse() {
    return adResponse != null;
  }

  /**
   * call this method to show interstitialAd.
   */
  public void show() {
    // Does nothing until a response has arrived, or while an ad is already displayed.
    if (!hasAdResponse() || adDisplayed) {
      return;
    }
    // Once show is called the expiry timer is stopped, so the expired flag can no longer change.
    cancelExpiryTimer();
    // Only a renderer created with this object as listener takes this branch. HTML ads whose
    // renderer got the action string, and image or video ads, go through the ad activity.
    if (adRenderer != null && adResponse.shouldUseRenderer()) {
      adRenderer.onPause(context);
    } else {
      sharedAdResponse = adResponse;
      Intent intentForAdActivity = IntentFactory
          .createIntentForAdActivity(context, eventAction, null);
      launchIntent(intentForAdActivity);
    }
  }

  public void setListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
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
   * Destroy all the resources associated with current object
   */
  public void destroy() {
    // Drops the request, receiver, listener and response first, so later events produce no
    // callbacks.
    cancelRequest();
    unregisterMessageReceiver();
    listener = null;
    adResponse = null;
    cancelExpiryTimer();
    if (impressionTracker != null) {
      impressionTracker.destroy();
      impressionTracker = null;
    }
    // The renderer is destroyed but the field keeps its reference, so isExpired still delegates to
    // it.
    if (this.adRenderer != null) {
      adRenderer.destroy();
    }
  }

  private void cancelExpiryTimer() {
    if (expiryTimer != null) {
      expiryTimer.cancel();
      expiryTimer = null;
    }
  }

  public boolean isExpired() {
    // Renderer ads report the renderer's own expiry; other ads report the timer flag.
    return adRenderer != null ? adRenderer.isExpired() : expired;
  }


  @Override
  public void onEvent(SourcedRenderer event) {
    // SourcedRendererImpl marks the ad as displayed. ImpressionEvent is handled like a CLOSED
    // broadcast: it clears the response and reports dismissal.
    if (event instanceof SourcedRendererImpl) {
      adDisplayed = true;
      notifyInterstitialDisplayed();
    } else if (event instanceof RenderFailedEvent) {
      notifyAdError(((RenderFailedEvent) event).getException());
    } else if (event instanceof ViewableSource) {
      // Copied to a local so the posted task uses the response present now, even if adResponse is
      // cleared before it runs.
      RequestAdResponse response = adResponse;
      if (response == null) {
        DebugLog.d("InterstitialAd", "Ignoring impression event - ad response is null");
        return;
      }
      // The tracker is built and started on the main thread.
      handler.post(() -> {
        impressionTracker = new AdLoader(
            context,
            response,
            new AdPreferences(context),
            new ImpressionWebView(context)
        );
        impressionTracker.trackImpression(AdType.INTERSTITIAL, (ViewableSource) event);
      });
    } else if (event instanceof ClickEvent) {
      if (adResponse == null) {
        DebugLog.d("InterstitialAd", "Ignoring click event - ad response is null");
        return;
      }
      // The URL is opened with the response's click type, then the response's click trackers fire,
      // then the listener hears of the click.
      ClickHandler clickHandler = new ClickHandler(new ClickEventWrapper(adResponse));
      clickHandler.launchUrl(context, ((ClickEvent) event).getClickUrl(), adResponse.getClicktype());
      adResponse.callClickTrackers();
      notifyAdClicked();
    } else if (event instanceof ImpressionEvent) {
      adResponse = null;
      adDisplayed = false;
      notifyInterstitialDismissed();
    } else if (event instanceof ShowFailedEvent) {
      notifyAdError(((ShowFailedEvent) event).getException());
    } else {
      DebugLog.d("InterstitialAd", "Received unknown event: " + event.getClass().getName());
    }
  }
}
