/*
 * Callbacks for banner outcomes: a loaded view with an index, a failure, or a resize to a Frame.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

import com.zalnelia.bluestack.util.Frame;

public interface BannerListener{
    void bannerDidLoad(View view, int index);
    void bannerDidFail(Exception e);
    void bannerResize(Frame frame);
}
