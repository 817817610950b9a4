/*
 * Hosts an MRAID ad creative in a FrameLayout and carries out the commands its web view reports:
 * close, expand, resize, orientation properties, opening links, calendar events, video and picture
 * saving. A primary web view fills this view. Resize and a URL-less expand move it into one shared
 * closeable container attached to the window's root layout. An expand with a URL instead loads a
 * second web view into that container and leaves the primary one here. Close, expand and resize
 * read and update a shared state field, and setState passes it to whichever web view is current.
 * Orientation locks save the activity's prior orientation so close can restore it, and destroy
 * unregisters the configuration receiver, releases both web views and detaches the views.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.renderer.AdMetadata;
import com.zalnelia.bluestack.renderer.CloseButton;
import com.zalnelia.bluestack.renderer.InjectionScript;
import com.zalnelia.bluestack.renderer.adcreative.WebViewHtmlAdView;
import com.zalnelia.bluestack.renderer.adcreative.HtmlAdViewListener;
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget;
import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.util.DebugLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MraidAdView extends FrameLayout implements MraidView, MraidWebView.MraidListener, WebViewHtmlAdView {
    private final String logTag = MraidAdView.class.getSimpleName();
    private PlacementType placement;
    private boolean allowOrientationChange = true;
    private Boolean isExpandLocked = false;
    private OrientationLock forceOrientation = OrientationLock.NONE;
    /**
     * Requested orientation of the activity before the first lock, kept so close can put it back;
     * null means nothing is locked or it was already restored.
     */
    private Integer savedOrientation;
    private MraidWebView primaryWebView;
    /**
     * Second web view, created only when expand gets a URL; close and destroy release it and set
     * it back to null.
     */
    private MraidWebView expandedWebView;
    /**
     * Starts as HIDDEN, but setupViews sets LOADING right away; close and resize ignore commands
     * while in either of these states.
     */
    private MraidState state = MraidState.HIDDEN;
    private MediaHelper mediaHelper;
    private ConfigChangeReceiver configReceiver = new ConfigChangeReceiver();
    private ViewabilityListener viewabilityTracker;
    /**
     * One container, built once, serves both resize and expand; it is attached to the root layout
     * only while the ad is resized or expanded.
     */
    private CloseableContainer expandContainer;
    /**
     * Root layout found by getAdRootView; a null result is not really cached, since the next call
     * searches again.
     */
    private ViewGroup cachedAdRootView;
    private CloseButton closeButton;
    private final int backgroundColor;
    /**
     * When set, URLs from expand, openExternal, playVideo and storePicture pass through
     * applyMacros before use.
     */
    private AdMetadata macroSubstitutor;
    private List<InjectionScript> injectionScripts = Collections.emptyList();
    private HtmlAdViewListener htmlAdViewListener;

    private class ConfigChangeReceiver extends BroadcastReceiver {
        /**
         * Starts at -1, which no display rotation equals, so the first configuration broadcast
         * always counts as a change.
         */
        private int lastRotation = -1;
        /**
         * Non-null only between register and unregister; onReceive ignores broadcasts while it is
         * null.
         */
        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.context == null) {
                return;
            }
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                // check rotation
                WindowManager systemService = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                if (systemService != null) {
                    int rotation = systemService.getDefaultDisplay().getRotation();
                    // Configuration broadcasts also fire for changes other than rotation; only a
                    // new rotation value leads to the runAfterLayout call on the current web view.
                    if (rotation != lastRotation) {
                        lastRotation = rotation;
                        MraidWebView currentMraidWebView = getCurrentMraidWebView();
                        if (currentMraidWebView != null) {
                            currentMraidWebView.runAfterLayout(null);
                        }
                    }
                }
            }
        }

        void register(Context context) {
            this.context = context;
            if (this.context != null) {
                this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
            }
        }

        /**
         * Clears the context so a second call does nothing; destroy still catches the
         * IllegalArgumentException the platform throws when the receiver is not registered.
         */
        void unregister() {
            if (context != null) {
                context.unregisterReceiver(this);
                context = null;
            }
        }
    }

    /**
     * A null close button becomes a default CloseButton and null injection scripts become an empty
     * list, so later code uses both without null checks.
     */
    public MraidAdView(final Context context, final ViewabilityListener viewabilityTracker, final PlacementType placement, CloseButton closeButton, List<InjectionScript> injectionScripts, int backgroundColor) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.viewabilityTracker = viewabilityTracker;
        this.placement = placement;

        if (closeButton == null) {
            closeButton = new CloseButton();
        }

        this.closeButton = closeButton;

        if (injectionScripts == null) {
            injectionScripts = Collections.emptyList();
        }
        this.injectionScripts = injectionScripts;

        initialize(context);
    }

    private void initialize(final Context context) {
        setupViews(context);
    }

    /**
     * The container takes the close button's image and position, and its close listener routes
     * that button to close(), the same path a close command from the creative takes.
     */
    private void setupViews(final Context context) {
        state = MraidState.LOADING;

        configReceiver.register(getContext());
        mediaHelper = new MediaHelper();
        expandContainer = new CloseableContainer(getContext(), closeButton.getCloseImageUrl(), closeButton.getClosePosition(), false);
        expandContainer.setOnCloseListener(this::close);
        primaryWebView = new MraidWebView(getContext(), placement, this, viewabilityTracker, false, this);
        primaryWebView.setInjectionScripts(injectionScripts);
        setBackgroundColor(backgroundColor);
        addView(primaryWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void notifyListenerReady() {
        if (htmlAdViewListener != null)
            htmlAdViewListener.onAdLoaded();
    }

    private void notifyError(String msg) {
        if (htmlAdViewListener != null)
            htmlAdViewListener.onAdError(new Exception(msg));
    }

    /**
     * Any Throwable from loading, not only exceptions, becomes an onAdError callback instead of
     * propagating to the caller.
     */
    private void injectScript(String scriptName, String scriptSrc) {
        try {
            primaryWebView.loadHtmlData(scriptSrc, scriptName);
        } catch (Throwable e) {
            notifyError(e.toString());
        }
    }

    /**
     * A forced lock sets that orientation. With no forced lock and changes allowed, the saved
     * orientation is restored. With no forced lock and changes forbidden, the current screen
     * orientation is locked, but only for an Activity context.
     */
    private void applyOrientation() {
        if (forceOrientation == OrientationLock.NONE) {
            if (allowOrientationChange) {
                restoreOriginalOrientation();
            } else if (!(getContext() instanceof Activity)) {
                return;
            } else {
                lockOrientation(PerfUtils.getScreenOrientation((Activity) getContext()));
            }
        } else {
            lockOrientation(forceOrientation.getActivityOrientation());
        }
    }

    private void restoreOriginalOrientation() {
        if (savedOrientation != null) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity)getContext();
                activity.setRequestedOrientation(savedOrientation);
            }
        }
        savedOrientation = null;
    }

    /**
     * The check uses forceOrientation, not the argument; with forceOrientation NONE it passes, and
     * the Activity cast then relies on applyOrientation having checked the context. Only the first
     * lock saves the prior orientation, so repeated locks still restore the pre-ad value.
     */
    private void lockOrientation(int activityOrientation) {
        if (!canApplyOrientation(forceOrientation)) {
            return;
        }

        Activity activity = (Activity) getContext();

        if (savedOrientation == null) {
            savedOrientation = activity.getRequestedOrientation();
        }

        activity.setRequestedOrientation(activityOrientation);
    }


    /**
     * All three notify helpers report through onAdClicked with a null argument; they differ only
     * in which command calls them.
     */
    private void notifyStateChanged() {
        if (htmlAdViewListener != null)
            htmlAdViewListener.onAdClicked(null);
    }

    private void notifyRequestDone() {
        if (htmlAdViewListener != null)
            htmlAdViewListener.onAdClicked(null);
    }

    private void notifyActionDone() {
        if (htmlAdViewListener != null)
            htmlAdViewListener.onAdClicked(null);
    }
    /**
     * Keeps value within min and max; for example clampValue(0, 900, 780) returns 780.
     */
    private int clampValue(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Applies getNeededMargin in left, top, right, bottom order and returns the same params object
     * so it can be passed straight to addView.
     */
    private LayoutParams applyNeededMargin(LayoutParams lp) {
        int[] margins = getNeededMargin();
        lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return lp;

    }

    /**
     * Does nothing while loading or hidden. Orientation is restored when leaving EXPANDED, and for
     * interstitials in any closable state. From RESIZED or EXPANDED it returns to DEFAULT; from
     * DEFAULT it hides the view and goes to HIDDEN.
     */
    @Override
    public void close() {
        if (primaryWebView == null) return;
        if (state == MraidState.LOADING || state == MraidState.HIDDEN) {
            return;
        } else if (state == MraidState.EXPANDED || placement == PlacementType.INTERSTITIAL) {
            restoreOriginalOrientation();
        }

        if (state == MraidState.RESIZED || state == MraidState.EXPANDED) {
            // An attached expandedWebView means a two-part expand, so it is released and
            // destroyed. Otherwise the primary web view sits in the container and is moved back
            // here to fill the view.
            if (expandedWebView != null && expandedWebView.isAttached()) {
                expandContainer.removeView(expandedWebView);
                expandedWebView.getMraidBridge().release();
                expandedWebView.destroy();
                expandedWebView = null;
            } else {
                expandContainer.removeView(primaryWebView);
                this.addView(primaryWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            setVisibility(VISIBLE);

            // The container leaves the root layout so that the next resize or expand can add it
            // again.
            getAdRootView().removeView(expandContainer);
            setState(MraidState.DEFAULT, true);
        } else if (state == MraidState.DEFAULT) {
            this.setVisibility(INVISIBLE);
            setState(MraidState.HIDDEN, true);
            // An interstitial's close ends the ad as its full-screen close button does.
            if (placement == PlacementType.INTERSTITIAL && getParent() instanceof CloseableContainer) {
                ((CloseableContainer) getParent()).getCloseButton().performClick();
            }
        }
    }

    /**
     * Allowed only from DEFAULT or RESIZED; other states return silently. A URL, after macros,
     * must be valid, or an error goes to the current web view's bridge and nothing changes. A null
     * URL expands the primary web view itself.
     */
    @Override
    public void expand(String url, boolean useCustomClose, boolean lockExpandOrientation) {
        if (primaryWebView == null) return;
        if (state == MraidState.DEFAULT || state == MraidState.RESIZED) {
            boolean hasTwoPartExpansion;
            if (macroSubstitutor != null) {
                url = macroSubstitutor.applyMacros(url);
            }
            if (url != null) {
                if (!URLUtil.isValidUrl(url)) {
                    getCurrentMraidWebView().getMraidBridge().reportError(UrlRouter.CommandType.EXPAND.getValue(),
                            "URL passed to expand() was invalid.");
                    return;
                }
            }
            // Orientation is locked only after URL validation, so an invalid URL leaves the
            // orientation untouched.
            applyOrientation();
            hasTwoPartExpansion = url != null;
            if (hasTwoPartExpansion) {
                expandedWebView = new MraidWebView(getContext(), placement, this, viewabilityTracker, true, this);
                expandedWebView.setInjectionScripts(injectionScripts);
                expandedWebView.loadUrl(url);
            }

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // From DEFAULT the container is not yet attached, so it is added to the root with the
            // system-bar margins. From RESIZED it is already attached, and only its layout params
            // change from the resize rectangle to full size.
            if (state == MraidState.DEFAULT) {
                if (hasTwoPartExpansion) {
                    expandContainer.addView(expandedWebView, lp);
                } else {
                    removeView(primaryWebView);
                    this.setVisibility(INVISIBLE);
                    expandContainer.addView(primaryWebView, lp);
                }
                getAdRootView().addView(expandContainer, applyNeededMargin(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
            } else if (state == MraidState.RESIZED) {
                if (hasTwoPartExpansion) {
                    // When RESIZED, the primary web view is inside the container; a two-part
                    // expand moves it back into this view so the new web view can take the
                    // container.
                    expandContainer.removeView(primaryWebView);
                    this.addView(primaryWebView, lp);
                    this.setVisibility(INVISIBLE);
                    expandContainer.addView(expandedWebView, lp);
                }
                expandContainer.setLayoutParams(applyNeededMargin(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
            }
            setExpandedVisibility(useCustomClose);
            // State is set directly rather than through setState, and only the one-part case tells
            // the primary bridge; the new web view is not told here.
            state = MraidState.EXPANDED;
            if (!hasTwoPartExpansion) {
                primaryWebView.getMraidBridge().setState(state);
            }
            notifyRequestDone();
        }
    }

    /**
     * If the orientation cannot be applied, both settings stay unchanged, including
     * allowOrientationChange. New settings take effect at once only when expanded or interstitial;
     * otherwise the next expand applies them.
     */
    @Override
    public void setOrientationProperties(boolean allowOrientationChange, OrientationLock orientationLock) {
        if (!canApplyOrientation(orientationLock)) {
            return;
        }
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = orientationLock;

        if (state == MraidState.EXPANDED || placement == PlacementType.INTERSTITIAL) {
            applyOrientation();
        }
    }

    /**
     * NONE is always allowed. Any other lock needs an Activity context whose manifest entry can be
     * read. A fixed manifest orientation allows only that same value. An unspecified one allows
     * any lock only if configChanges includes both orientation and screenSize, meaning the
     * activity handles rotation itself rather than being recreated.
     */
    boolean canApplyOrientation(OrientationLock orientation) {
        if (orientation == OrientationLock.NONE) {
            return true;
        }

        if (!(getContext() instanceof Activity)) {
            return false;
        }

        Activity activity = (Activity) getContext();
        ActivityInfo activityInfo;
        try {
            ComponentName component = new ComponentName(activity, activity.getClass());
            activityInfo = activity.getPackageManager().getActivityInfo(component, 0);
        } catch (Exception e) {
            return false;
        }

        int actOrientation = activityInfo.screenOrientation;
        if (actOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return actOrientation == orientation.getActivityOrientation();
        } else {
            return (PerfUtils.bitMaskContainsFlag(activityInfo.configChanges, ActivityInfo.CONFIG_ORIENTATION) &&
                    PerfUtils.bitMaskContainsFlag(activityInfo.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE));
        }
    }

    @NotNull
    @Override
    public WebView getCurrentWebView() {
        return getCurrentMraidWebView();
    }

    @Override
    public void setExpandedVisibility(boolean useCustomClose) {
        // A custom close from the creative hides the container's own close button.
        expandContainer.setCloseButtonVisible(!useCustomClose);
    }

    @Override
    public void openExternal(String url) {
        if (macroSubstitutor != null) {
            url = macroSubstitutor.applyMacros(url);
        }
        // Null or empty URLs are not opened, but the action callback still fires.
        if (url != null && !url.isEmpty()) {
            PerfUtils.openUrl(url, ClickTarget.EXTERNAL, this.getContext());
        }
        notifyActionDone();
    }

    /**
     * A failure here is reported to the creative through the bridge, and the listener is notified
     * either way.
     */
    @Override
    public void createCalendarEvent(Map<String, String> parameters) {
        try {
            mediaHelper.createCalendarEvent(getContext(), parameters);
        } catch (Exception e) {
            MraidWebView currentMraidWebView = getCurrentMraidWebView();
            if (currentMraidWebView != null) {
                currentMraidWebView.getMraidBridge().reportError(
                        UrlRouter.CommandType.CREATE_CALENDAR_EVENT.getValue(), "Failed to create event");
            }
        }
        notifyActionDone();
    }

    @Override
    public void playVideo(String url) {
        if (macroSubstitutor != null) {
            url = macroSubstitutor.applyMacros(url);
        }
        mediaHelper.playVideo(getContext(), url);
        notifyActionDone();
    }

    /**
     * Exceptions thrown while starting the save are reported here. Failures that arrive later go
     * through PictureSaveCallback, which reports the same error on the UI thread.
     */
    @Override
    public void storePicture(String url) {
        if (macroSubstitutor != null) {
            url = macroSubstitutor.applyMacros(url);
        }
        try {
            mediaHelper.savePicture(getContext(), url, new PictureSaveCallback(this));
        } catch (Exception e) {
            MraidWebView currentMraidWebView = getCurrentMraidWebView();
            if (currentMraidWebView != null) {
                currentMraidWebView.getMraidBridge().reportError(
                        UrlRouter.CommandType.STORE_PICTURE.getValue(), "Failed to store picture");
            }
        }
        notifyActionDone();
    }

    /**
     * Sizes and offsets arrive in dp and are converted to pixels, and the rectangle starts at the
     * current web view's left and top plus the offsets. Resize is refused with an error from
     * EXPANDED and for interstitials, and ignored while loading or hidden.
     */
    @Override
    public void resize(int widthInDP, int heightInDP, int offsetXinDP, int offsetYinDP,
                       CornerPosition placementPoint, boolean allowOffscreen) {
        if (primaryWebView == null) return;
        if (state == MraidState.LOADING || state == MraidState.HIDDEN) {
            return;
        } else if (state == MraidState.EXPANDED) {
            getCurrentMraidWebView().getMraidBridge().reportError(
                    UrlRouter.CommandType.RESIZE.getValue(), "Not allowed to resize from an already expanded ad");
            return;
        }
        if (placement == PlacementType.INTERSTITIAL) {
            getCurrentMraidWebView().getMraidBridge().reportError(
                    UrlRouter.CommandType.RESIZE.getValue(), "Not allowed to resize from an interstitial ad");
            return;
        }
        int width = (int) PerfUtils.convertDpToPixel(widthInDP, getContext());
        int height = (int) PerfUtils.convertDpToPixel(heightInDP, getContext());
        int offsetX = (int) PerfUtils.convertDpToPixel(offsetXinDP, getContext());
        int offsetY = (int) PerfUtils.convertDpToPixel(offsetYinDP, getContext());
        int left = getCurrentMraidWebView().getLeft() + offsetX;
        int top = getCurrentMraidWebView().getTop() + offsetY;
        Rect resizeRect = new Rect(left, top, left + width, top + height);
        // When offscreen is not allowed, a rectangle larger than the screen is dropped without an
        // error, and a smaller one is slid back inside. Example: screen 0 to 1080 wide, left 900,
        // width 300 gives left = clampValue(0, 900, 780) = 780.
        if (!allowOffscreen) {
            Rect screenRect = getCurrentMraidWebView().getScreenMetrics().getScreenRect();
            if (resizeRect.width() > screenRect.width() || resizeRect.height() > screenRect.height()) {
                return;
            }
            resizeRect.offsetTo(
                    clampValue(screenRect.left, resizeRect.left, screenRect.right - resizeRect.width()),
                    clampValue(screenRect.top, resizeRect.top, screenRect.bottom - resizeRect.height()));
        }
        // The rectangle's position becomes margins, so it is placed relative to the root layout's
        // top-left corner.
        LayoutParams lp = new LayoutParams(resizeRect.width(), resizeRect.height());
        lp.leftMargin = resizeRect.left;
        lp.topMargin = resizeRect.top;
        // The first resize moves the primary web view into the container and attaches the
        // container; later resizes only update its layout params.
        if (state == MraidState.DEFAULT) {
            removeView(primaryWebView);
            setVisibility(INVISIBLE);
            expandContainer.addView(primaryWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            getAdRootView().addView(expandContainer, lp);
        } else if (state == MraidState.RESIZED) {
            expandContainer.setLayoutParams(lp);
        }
        Rect containerRect = getCurrentMraidWebView().getScreenMetrics().getScreenRect();
        expandContainer.applyResize(placementPoint, resizeRect, containerRect);
        setState(MraidState.RESIZED, true);
        notifyStateChanged();
    }

    /**
     * Returns the expanded web view only while it is attached, otherwise the primary one; after
     * destroy the result is null.
     */
    public MraidWebView getCurrentMraidWebView() {
        if (expandedWebView != null && expandedWebView.isAttached()) {
            return expandedWebView;
        }
        return primaryWebView;
    }

    /**
     * Pushes the state to the current web view's bridge; fireChangeEvent adds the same
     * runAfterLayout(null) call the rotation receiver makes.
     */
    public void setState(MraidState state, boolean fireChangeEvent) {
        this.state = state;
        MraidWebView currentMraidWebView = getCurrentMraidWebView();
        if (currentMraidWebView != null) {
            currentMraidWebView.getMraidBridge().setState(this.state);
            if (fireChangeEvent) {
                currentMraidWebView.runAfterLayout(null);
            }
        }
    }

    /**
     * Prefers the Activity's decor view, otherwise this view's root. The root is used if it is a
     * FrameLayout, otherwise its android.R.id.content child if that is one; anything else gives
     * null.
     */
    public ViewGroup getAdRootView() {
        if (cachedAdRootView != null) {
            return cachedAdRootView;
        } else {
            View rootView;
            if (getContext() instanceof Activity) {
                rootView = ((Activity) getContext()).getWindow().getDecorView();
            } else {
                rootView = getRootView();
            }
            ViewGroup group = null;
            if (rootView instanceof FrameLayout) {
                group = (FrameLayout) rootView;
            } else if (rootView != null) {
                View contentView = rootView.findViewById(android.R.id.content);
                if (contentView instanceof FrameLayout) {
                    group = (FrameLayout) contentView;
                }
            }
            cachedAdRootView = group;
            return cachedAdRootView;
        }
    }

    /**
     * Margins are computed only when the root's top sits at screen top, where its area may reach
     * under system bars, and they are the gaps between the root and the visible display frame.
     * Example: root 1080 by 2400, frame top 80, bottom 2280 gives {0, 80, 0, 120}. Otherwise all
     * four are zero.
     */
    public int[] getNeededMargin() {
        ViewGroup rootView = getAdRootView();
        int[] location = new int[2];
        int x = 0, y = 0, rightOffset = 0, bottomOffset = 0;
        if (rootView != null) {
            rootView.getLocationOnScreen(location);
            if (location[1] == 0) {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                y = rect.top;
                x = rect.left;
                bottomOffset = rootView.getHeight() - rect.bottom;
                rightOffset = rootView.getWidth() - rect.right;
            }
        }
        return new int[]{x, y, rightOffset, bottomOffset};
    }

    public void setMacroSubstitutor(AdMetadata macroSubstitutor) {
        this.macroSubstitutor = macroSubstitutor;
    }

    @Override
    public void loadContent(String scriptName, String scriptSrc) {
        injectScript(scriptName, scriptSrc);
    }

    @Override
    public void setHTMLAdViewListener(@NotNull HtmlAdViewListener listener) {
        htmlAdViewListener = listener;
    }

    @NotNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * After this, primaryWebView is null, so close, expand and resize return early.
     */
    @Override
    public void destroy() {
        // The receiver goes first, so no later rotation broadcast reaches web views being
        // destroyed.
        try {
            configReceiver.unregister();
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }

        // The container may still be attached to the root layout if the ad was resized or expanded
        // when destroyed.
        if (expandContainer.getParent() != null && expandContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) expandContainer.getParent()).removeView(expandContainer);
        }

        if (mediaHelper != null) {
            mediaHelper.release();
            mediaHelper = null;
        }

        // Each bridge is released before its web view is destroyed, the same order close uses.
        if (primaryWebView != null) {
            primaryWebView.getMraidBridge().release();
            primaryWebView.destroy();
            primaryWebView = null;
        }
        if (expandedWebView != null) {
            expandedWebView.getMraidBridge().release();
            expandedWebView.destroy();
            expandedWebView = null;
        }
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Cleared last, so any later web view callbacks notify nobody.
        htmlAdViewListener = null;
    }

    /**
     * Page load is the event that reports the ad as loaded to the listener.
     */
    @Override
    public void onPageLoaded() {
        notifyListenerReady();
    }

    @Override
    public void onResourceLoadFailed(String url) {
        DebugLog.e(logTag, "Failed to load web resource url: " + url);
    }

    /**
     * Errors are only logged, through the same path as resource failures; the listener is not
     * notified.
     */
    @Override
    public void onError(String error) {
        onResourceLoadFailed(error);
    }
}
