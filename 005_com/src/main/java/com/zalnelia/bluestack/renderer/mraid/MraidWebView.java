/*
 * Hosts MRAID ad HTML in a WebView and routes the ad's mraid: URLs to commands. Non-script URLs
 * are fetched by a PageLoader, get the injection scripts, and are then loaded as HTML. When the
 * page first finishes, runAfterLayout waits until this view and the controller have a size and
 * fills ScreenMetrics from their positions. notifyReady then pushes state, placement, features and
 * the ready event through the bridge. pageLoaded, set at that point, gates later visibility
 * updates. LayoutWaiter and its PreDrawWaiter, with LayoutCheckTask and PreDrawListener, count the
 * views down to zero before running the pending callback.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.InjectionScript;
import com.zalnelia.bluestack.renderer.HtmlScriptInjector;
import com.zalnelia.bluestack.renderer.view.BaseWebView;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

import java.util.Collections;
import java.util.List;

/**
 * A WebView that displays MRAID HTML content.
 */
public class MraidWebView extends BaseWebView implements PageLoader.PageLoadListener {

    /**
     * Becomes true only after the first post-layout notifyReady; until then visibility changes are
     * not sent to the bridge, and onPageFinished starts the ready sequence.
     */
    private boolean pageLoaded;
    private MraidBridge mraidBridge;
    private final PlacementType placementType;
    private ViewabilityListener viewabilityTracker;
    private MraidAdView controller;
    /**
     * Chooses the state reported in notifyReady: EXPANDED when true, DEFAULT otherwise.
     */
    private boolean expanded;

    private ScreenMetrics screenMetrics;
    private LayoutWaiter layoutWaiter;
    /**
     * The PageLoader for the current URL; a new loadUrl cancels it, and success, failure or
     * destroy clear it.
     */
    private PageLoader pendingLoad;

    /**
     * Starts empty rather than null so onPageLoaded can inject without a prior setInjectionScripts
     * call; a null set later skips injection.
     */
    private List injectionScripts = Collections.emptyList();
    private boolean attachedToWindow;
    private MraidListener listener;

    public MraidWebView(final Context context, PlacementType placementType, final MraidAdView controller, final ViewabilityListener tracker,
            final boolean isExpanded, final MraidListener listener) {
        super(context);
        this.viewabilityTracker = tracker;
        this.placementType = placementType;
        this.controller = controller;
        this.expanded = isExpanded;
        this.listener = listener;

        // setup builds the metrics, layout waiter, bridge and client, which must exist before any
        // load or layout callback uses them.
        setup();
    }

    /**
     * Sets up all the details.
     **/
    private void setup() {
        this.screenMetrics = new ScreenMetrics(getContext());
        this.layoutWaiter = new LayoutWaiter();
        this.mraidBridge =  new MraidBridge(this);
        this.setWebViewClient(new MraidWebViewClient());
    }

    /**
     * Handles the route called by WebClient.
     *
     * @param uri The Uri.
     * @return true when the command was executed.
     */
    private boolean handleMraidUri(Uri uri) {
        // The URI host is taken as the command name; the parameters come from the rest of the URI
        // through PerfUtils.
        String cmd = uri.getHost();
        final MraidCommand command = UrlRouter.route(cmd, PerfUtils.getParametersFromUri(uri), this);

        // An unknown command is still acknowledged to the ad through notifyHandled, but the method
        // reports false.
        if (command == null) {
            mraidBridge.notifyHandled(cmd);
            return false;
        }

        // if command needs permissions, these are granted once the view was clicked
        if (command.requiresUserInteraction(placementType) && !this.wasInteracted()) {
            // A blocked command returns without notifyHandled, so the ad gets no acknowledgement
            // for it.
            return false;
        }

        command.execute();
        // Acknowledgement is sent only after execute returns.
        mraidBridge.notifyHandled(cmd);
        return true;
    }

    /**
     * Sends information about supported things.
     */
    private void sendSupportedFeatures() {
        mraidBridge.setSupportedFeatures(PerfUtils.isSmsAvailable(this.getContext()),
                                         PerfUtils.isTelAvailable(this.getContext()),
                                         PerfUtils.isCalendarAvailable(this.getContext()),
                                         PerfUtils.isStorePictureSupported(this.getContext()),
                                         PerfUtils.isInlineVideoAvailable(this.getContext(), this));
    }

    /**
     * Loads HTML.
     *
     * @param data    The data.
     * @param baseUrl The baseUrl.
     */
    public void loadHtmlData(final String data, final String baseUrl) {
        loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    @Override
    public void loadUrl(final String url) {
        if (url == null) {
            return;
        }
        // Script URLs bypass the PageLoader and run in the current page.
        if (url.startsWith("javascript:")) {
            super.loadUrl(url);
            return;
        }
        // Only the latest fetch is kept pending; an older one is cancelled before the new loader
        // starts.
        if (pendingLoad != null) {
            pendingLoad.cancel();
        }
        pendingLoad = new PageLoader(url);
        pendingLoad.setListener(this);
        pendingLoad.start();
    }

    /**
     * Gets the controller.
     *
     * @return MraidController
     */
    protected MraidController getController() {
        return controller;
    }

    /**
     * Set the injection scripts.
     *
     * @param scripts The scripts injected into pages loaded by {@link #loadUrl(String)}.
     */
    public void setInjectionScripts(final List<InjectionScript> scripts) {
        this.injectionScripts = scripts;
    }

    /**
     * Notifies the view is ready to display.
     */
    public void notifyReady() {
        // Order matters: visibility, state, placement and features are pushed first and sendReady
        // last, so the ad already has these values when it gets the ready signal.
        mraidBridge.setVisible(getVisibility() == View.VISIBLE);
        controller.setState(((expanded) ? MraidState.EXPANDED : MraidState.DEFAULT), false);
        mraidBridge.setPlacementType(this.placementType);
        sendSupportedFeatures();
        mraidBridge.sendReady();
    }

    /**
     * Runs a runnable after layout.
     *
     * @param onLayoutFinished the layout.
     */
    public void runAfterLayout(final Runnable onLayoutFinished) {
        // Exceptions thrown while cancelling or starting the wait are swallowed; the callback
        // itself runs later on the handler, outside this try.
        try {
            // Any earlier wait is cancelled first so only the latest callback can run; the wait
            // covers two views, the controller and this view, so pendingCount starts at 2.
            layoutWaiter.cancel();
            layoutWaiter.startWaiting(controller, MraidWebView.this).start(() -> {
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                if (displayMetrics != null && screenMetrics != null) {
                    screenMetrics.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
                }

                int[] location = new int[2];
                View rootView = controller.getAdRootView();
                if (rootView != null && controller != null) {
                    if (screenMetrics != null) {
                        // update screen metrics instance.
                        // MAX SIZE
                        rootView.getLocationOnScreen(location);
                        int[] padding = controller.getNeededMargin();
                        if (controller.getNeededMargin() != null && padding != null) {
                            // Max size is the ad root view shrunk by the margins: indexes 0 and 2
                            // come off the width, 1 and 3 off the height, and 0 and 1 shift the
                            // origin. Example: a root at (0,100) sized 1080x1800 with margins
                            // {10,20,30,40} gives origin (10,120) and size 1040x1740.
                            int maxWidth = (int) rootView.getWidth() - (padding[0] + padding[2]);
                            int maxHeight = (int) rootView.getHeight() - (padding[1] + padding[3]);
                            int maxY = location[1] + padding[1];
                            int maxX = location[0] + padding[0];
                            screenMetrics.setMaxSize(maxX, maxY, maxWidth, maxHeight);
                        }
                        // DEFAULT POSITION
                        controller.getLocationOnScreen(location);
                        // Default bounds are the controller's on-screen box and current bounds are
                        // this web view's; the same location array is reused, each
                        // getLocationOnScreen overwriting it.
                        screenMetrics.setDefaultBounds(location[0], location[1], controller.getWidth(), controller.getHeight());
                        // CURRENT POSITION
                        getLocationOnScreen(location);
                        screenMetrics.setCurrentBounds(location[0], location[1], getWidth(), getHeight());
                        if (mraidBridge != null) {
                            // The filled metrics reach the bridge before onLayoutFinished runs, so
                            // notifyReady follows up-to-date sizes.
                            mraidBridge.setScreenMetrics(screenMetrics);
                        }
                    }
                }

                if (onLayoutFinished != null) {
                    onLayoutFinished.run();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Gets the screen metrics.
     *
     * @return The screenMetrics.
     */
    public ScreenMetrics getScreenMetrics() {
        return screenMetrics;
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Before the first ready sequence the bridge is not told about visibility; notifyReady
        // sends the initial value itself.
        if (pageLoaded) {
            mraidBridge.setVisible(visibility == View.VISIBLE);
        }
    }

    /**
     * Gets the bridge.
     *
     * @return the Bridge instance.
     */
    public MraidBridge getMraidBridge() {
        return mraidBridge;
    }

    /**
     * Returns if attached to window.
     *
     * @return true when attached to window.
     */
    public boolean isAttached() {
        return attachedToWindow;
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void destroy() {
        if (pendingLoad != null) {
            pendingLoad.cancel();
            pendingLoad = null;
        }
        // Cancelling the layout waiter removes its queued check and clears its callback, so no
        // layout callback runs once the WebView is destroyed.
        layoutWaiter.cancel();
        super.destroy();
    }

    @Override
    public void onPageLoaded(final String result, final String baseUrl) {
        // The loader's result is posted to this view's thread, where scripts are injected and the
        // HTML is loaded with the loader's base URL; pendingLoad is cleared at once, before the
        // post runs.
        post(new Runnable() {
            @Override
            public void run() {
                String html = result;
                if (injectionScripts != null) {
                    html = new HtmlScriptInjector().injectScripts(html, injectionScripts);
                }
                loadHtmlData(html, baseUrl);
            }
        });
        pendingLoad = null;
    }

    @Override
    public void onTaskFailed(final Exception exception) {
        // A failed fetch closes the ad through the controller.
        controller.close();
        pendingLoad = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    /**
     * WebViewClient for {@link MraidWebView}.
     * Will intercept requests from MRAID ad ({@link #shouldOverrideUrlLoading(WebView, String)}),
     * will handle control after ad was loaded {@link #onPageFinished(WebView, String)} and
     * report errors via {@link #onReceivedError(WebView, WebResourceRequest, WebResourceError)}.
     *
     */
    private class MraidWebViewClient extends WebViewClient {
        final MraidWebView mraidView;

        private MraidWebViewClient() {
            mraidView = MraidWebView.this;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // utils/notification delegation
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // mraid: URLs are always consumed here, whether or not the command ran.
            if (scheme != null && scheme.equals("mraid")) {
                mraidView.handleMraidUri(uri);
                return true;
            } else {
                // Other URLs open externally only after the user has interacted, and returning
                // true then consumes them; before that, false lets the WebView load the URL
                // itself.
                if (mraidView.wasInteracted()) {
                    mraidView.getController().openExternal(url);
                }
                return mraidView.wasInteracted();
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // The ready sequence runs only until the first one completes; a repeat call while
            // waiting restarts the wait, because runAfterLayout cancels the previous one.
            if (!mraidView.pageLoaded) {
                mraidView.runAfterLayout(new Runnable() {
                    @Override
                    public void run() {
                        mraidView.notifyReady();
                        mraidView.pageLoaded = true;
                    }
                });
            }
            // Viewability and the listener are notified on every onPageFinished, not only the
            // first.
            if (mraidView.viewabilityTracker != null) {
                mraidView.viewabilityTracker.onViewVisible(mraidView);
                mraidView.viewabilityTracker.onViewImpression(mraidView);
            }
            if (mraidView.listener != null) {
                mraidView.listener.onPageLoaded();
            }
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            // no-op
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                                    final WebResourceError error) {

            StringBuilder sb = new StringBuilder();

            // Details are added only on API 23 and above; otherwise the listener gets an empty
            // string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sb.append(" WebResourceUrl: ").append(request.getUrl());
                sb.append(" { code: ").append(error.getErrorCode());
                sb.append(", message: ").append(error.getDescription()).append(" }");
            }
            if (listener != null) {
                listener.onError(sb.toString());
            }
        }

        @Override
        public void onReceivedHttpError(final WebView view, final WebResourceRequest request,
                                        final WebResourceResponse errorResponse) {

            StringBuilder sb = new StringBuilder();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sb.append(" WebResourceUrl: ").append(request.getUrl());
                sb.append("{ status: ").append(errorResponse.getStatusCode());
                sb.append(", reason: ").append(errorResponse.getReasonPhrase()).append(" }");
            }
            if (listener != null) {
                listener.onError(sb.toString());
            }
        }
    }

    /* package */
    static class LayoutWaiter {
        /**
         * Handler() binds to the Looper of the thread that creates the LayoutWaiter, so the checks
         * run on that thread.
         */
        private final Handler handler = new Handler();
        private PreDrawWaiter currentWaiter;

        private LayoutWaiter() {

        }

        PreDrawWaiter startWaiting(final View... views) {
            // Replaces currentWaiter without cancelling the old one; callers cancel first, as
            // runAfterLayout does.
            return currentWaiter = new PreDrawWaiter(handler, views);
        }

        void cancel() {
            if (currentWaiter != null) {
                currentWaiter.cancel();
                currentWaiter = null;
            }
        }

        /* package */
        static class PreDrawWaiter {

            /**
             * A single task instance lets cancel remove exactly this waiter's queued check.
             */
            private final Runnable checkTask = new LayoutCheckTask(this);

            private final Handler handler;
            final View[] views;

            /**
             * Views still waiting for a size or a pre-draw; start sets it to views.length.
             */
            int pendingCount;
            private Runnable onAllLaidOut;

            private PreDrawWaiter(final Handler handler, final View[] views) {
                this.handler = handler;
                this.views = views;
            }

            final void onViewReady() {
                // When the count reaches zero the callback runs once and is cleared, so further
                // calls only lower the count.
                --pendingCount;

                if (pendingCount == 0 && onAllLaidOut != null) {
                    onAllLaidOut.run();
                    onAllLaidOut = null;
                }
            }

            void start(Runnable guard) {
                onAllLaidOut = guard;
                pendingCount = views.length;
                // The check runs on a later pass of the handler's loop, not synchronously.
                handler.post(checkTask);
            }

            void cancel() {
                handler.removeCallbacks(checkTask);
                // Pre-draw listeners already registered stay; their later onViewReady calls find
                // no callback and do nothing.
                onAllLaidOut = null;
            }
        }
    }

    public void setWatching(boolean watching) {
        if (mraidBridge != null) {
            mraidBridge.setWatching(watching);
        }
    }

    public interface MraidListener {
        void onPageLoaded();
        void onError(String error);
    }
}
