// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Where a native ad's media goes; the stand-in has no media to put in it. */
public class MediaView extends LinearLayout {

    public MediaView(Context context) {
        super(context);
    }
}
