package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image view that shows the cover (first screenshot) of a native ad, filling its bounds.
 */
public class CoverImageView extends ImageView {

    public CoverImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
