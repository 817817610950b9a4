/*
 * Callbacks for in-feed results: a loaded view with its index, or a failure.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

public interface InfeedListener {
    void infeedDidLoad(View view, int index);
    void infeedDidFail(Exception e);
}
