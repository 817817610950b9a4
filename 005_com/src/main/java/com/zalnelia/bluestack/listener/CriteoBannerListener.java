/*
 * Callbacks for a Criteo banner: a loaded view, a failure with its exception, or a click.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

public interface CriteoBannerListener{
    void bannerCriteoDidLoad(View view);
    void bannerCriteoDidFail(Exception e);
    void bannerCriteoDidClicked();
}
