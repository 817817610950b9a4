package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.views.CloseButtonView;

/**
 * The close button of a full-screen ad: the ad's own close image when it gives one, else the
 * drawn {@link CloseButtonView}.
 */
public class CloseButton extends FrameLayout {

    public CloseButton(Context context, String closeImageUrl) {
        super(context);
        setContentDescription("Close");
        if (closeImageUrl != null && !closeImageUrl.isEmpty()) {
            int size = (int) SDKUtils.convertDpToPixel(40, context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image, new LayoutParams(size, size));
            Glide.with(context).load(closeImageUrl).into(image);
        } else {
            addView(new CloseButtonView(context));
        }
    }
}
