package com.zalnelia.bluestack.renderer.adcreative;

import android.view.View;

import com.zalnelia.bluestack.renderer.AdCreativeEventListener;

/**
 * An ad creative: loads its content into its view and reports its events to the listener.
 */
public interface AdCreative {

    void load();

    View getView();

    void setAdCreativeEventListener(AdCreativeEventListener adCreativeEventListener);

    void destroy();
}
