/*
 * Lifecycle contract: initialize with a Context, attach an AdEventListener, and destroy when
 * finished.
 */
package com.zalnelia.bluestack.mediation;

import android.content.Context;

public interface AdLifecycle {
    public void initialize(Context activity);

    void destroy();

    void setListener(AdEventListener adEventListener);
}
