package com.zalnelia.bluestack.listener;

/**
 * Single-method callback that is invoked when an ad is clicked.
 */
public interface ClickListener {
    void onAdClicked();
}
