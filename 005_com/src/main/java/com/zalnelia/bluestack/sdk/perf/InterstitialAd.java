/*
 * Shows an interstitial ad from an ad response that has already been fetched, by one of two paths
 * chosen from the runtime type of the context object. A context with a listener gets a creative
 * built and launched fullscreen on the main thread. Any other context loads an ad presenter and
 * keeps it in a store shared by all instances, keyed by the ad id. show also marks the ad as shown
 * and, when the response has a positive expire time, starts a timer that only sets the expired
 * flag. destroy cancels that timer and tears down whichever path produced something, checking the
 * fullscreen launcher first.
 */
package com.zalnelia.bluestack.sdk.perf;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterFactory;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore;
import com.zalnelia.bluestack.renderer.AdCreativeModel;
import com.zalnelia.bluestack.renderer.fullscreen.FullscreenAdLauncher;
import com.zalnelia.bluestack.renderer.om.OmHandlerFactory;
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory;
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.MainThread;
import com.zalnelia.bluestack.util.TaskScheduler;

public class InterstitialAd  {

    /**
     * Static, so one store serves every instance; presenters put here by loadPresenter stay until
     * destroy removes them under the same key.
     */
    private static final AdPresenterStore presenterStore = DependencyProvider.INSTANCE.getAdPresenterStore();
    /**
     * Set only by loadPresenter; if that never ran, destroy looks up the presenter under the empty
     * initial value.
     */
    private String placementId = "";
    private FullscreenAdLauncher fullscreenAd;
    private boolean expired;
    private TaskScheduler expireTimer;
    private boolean adShown = false;

    /**
     * A VAST response becomes a VAST creative with a default layout config; any other response
     * becomes a regular creative built from the context's placement type.
     */
    private AdCreativeModel createRenderer(Context context, AdContextWithListener adContext) {
        RequestAdResponse adResponse = adContext.getAdResponse();
        if (adResponse.isVast()) {
            VastLayoutConfig vastLayoutConfig = new VastLayoutConfig();
            return AdRendererFactory.createVastCreative(adResponse,
                    new ClickEventWrapper(adResponse),
                    adContext.getAppOpenAdHeader(),
                    vastLayoutConfig, false, false);
        } else {
            return AdRendererFactory.createAdCreative(context, adResponse, adContext.getPlacementType(),
                        new ClickEventWrapper(adResponse),
                        adContext.getAppOpenAdHeader());
        }
    }

    public static InterstitialAd create() {
        return new InterstitialAd();
    }

    /**
     * Any context that is not an AdContextWithListener is cast to AdContextWithId, so callers must
     * pass one of those two types.
     */
    public void show(Context context, AdContext adContext) {
        if(adContext instanceof AdContextWithListener) {
            showFullscreen(context, (AdContextWithListener) adContext);
        } else {
            loadPresenter(context, (AdContextWithId)adContext);
        }
        adShown = true;
        // Expire is in seconds and is multiplied as a long, e.g. 30 gives a 30000 ms delay; the
        // task only flips the flag and does not hide or destroy the ad.
        if (adContext.getAdResponse().getExpire() > 0) {
            expireTimer = TaskScheduler.create();
            expireTimer.schedule(adContext.getAdResponse().getExpire() * 1000L, () -> {
                expired = true;
                DebugLog.d("InterstitialAd", "InterstitialAd is expired");
            });
        }
    }

    public boolean isExpired() {
        return expired;
    }

    public void showFullscreen(Context context, AdContextWithListener adContext) {
        // fullscreenAd is assigned inside the posted runnable, so it stays null until that
        // runnable has run on the main thread.
        MainThread.runOnMainThread(context, () -> {
            AdCreativeModel model = createRenderer(context, adContext);
            fullscreenAd = new FullscreenAdLauncher(context, model,
                    OmHandlerFactory.createHandler(context,
                            adContext.getAdResponse().getOmScript(),
                            model,
                            OMHandler.getInstance()));
            fullscreenAd.addEventListener(adContext.getAdCreativeEventListener());
            fullscreenAd.render();
        });
    }

    public void loadPresenter(Context context, AdContextWithId adContext) {
        placementId = adContext.getAdId();
        AdPresenter presenter = AdPresenterFactory.createAdPresenter(context, adContext.getAdResponse());
        // When the factory returns no presenter, nothing is loaded or stored and destroy later
        // finds nothing under this id.
        if (presenter != null) {
            presenter.load(context, adContext.getAdResponse());
            presenterStore.store(placementId, presenter);
        }
    }

    public void destroy() {
        if(expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }

        // If the fullscreen runnable has not yet assigned the launcher, this falls through to the
        // presenter store instead.
        if(fullscreenAd != null) {
            fullscreenAd.destroy();
            fullscreenAd = null;
        } else {
            AdPresenter presenter = presenterStore.remove(placementId);
            if (presenter != null) {
                presenter.destroy();
            }
        }
    }

    /**
     * Cancelling the timer here means the ad can no longer become expired after this call.
     */
    public void onPause(Context context) {
        if(expireTimer != null) {
            expireTimer.cancel();
            expireTimer = null;
        }

        if (fullscreenAd != null) {
            fullscreenAd.show(context);
        }
    }

    public boolean isShown() {
        return adShown;
    }
}
