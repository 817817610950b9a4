/*
 * Base WebView for ads that renders with a transparent background, no scrollbars and JavaScript
 * enabled, and records whether the user has interacted with it. Every touch is passed to a
 * TouchTracker, which calls onInteraction back; subclasses read the result through wasInteracted.
 */
package com.zalnelia.bluestack.renderer.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalnelia.bluestack.sdk.perf.util.TouchTracker;

import java.lang.reflect.Method;

public abstract class BaseWebView extends WebView implements TouchTracker.TouchListener {
    private TouchTracker gestureTracker;
    private boolean interacted;
    private boolean touched;

    public BaseWebView(Context context) {
        super(context);

        applyPluginState(false);
        setBackgroundColor(0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_NONE, null);

        setupTouchListener();
    }

    private void setupTouchListener() {
        gestureTracker = new TouchTracker(getContext(), this);
        gestureTracker.setListener(this);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event reaches the tracker first, which decides what counts as an
                // interaction.
                gestureTracker.track(event);
                touched = true;
                int action = event.getAction();
                // Taking focus on press and release lets the page receive key input, such as
                // typing into a form field.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                }
                // Returning false leaves the event to the WebView itself, so page scrolling and
                // taps still work.
                return false;
            }
        });
    }

    // Sets WebSettings.PluginState through reflection on releases before API 18
    @SuppressWarnings("unchecked")
    private void applyPluginState(boolean enabled) {
        Class cls;
        Method declaredMethod;
        // Nothing is set on API 18 and above; on older releases any reflection failure, in lookup
        // or invoke, is ignored and settings stay unchanged.
        if (Build.VERSION.SDK_INT >= 18) {
            return;
        }
        try {
            cls = Class.forName("android.webkit.WebSettings$PluginState");
            declaredMethod = ((WebView) this).getSettings().getClass().getDeclaredMethod("setPluginState", cls);
        } catch (Exception e) {
            return;
        }
        try {
            declaredMethod.invoke(getSettings(), Enum.valueOf(cls, enabled ? "ON" : "OFF"));
        } catch (Exception e2) {
        }
    }

    @Override // TouchTracker.TouchListener
    public void onInteraction() {
        this.interacted = true;
    }

    public boolean wasInteracted() {
        return this.interacted;
    }

    @Override
    public void destroy() {
        // Detaching from the parent first keeps the WebView out of the view hierarchy when
        // super.destroy runs, which WebView requires.
        removeAllViews();
        if (getParent() != null && (getParent() instanceof ViewGroup)) {
            ((ViewGroup) getParent()).removeView(this);
        }
        super.destroy();
    }
}
