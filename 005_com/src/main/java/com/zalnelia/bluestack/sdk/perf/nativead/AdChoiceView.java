package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalnelia.bluestack.sdk.perf.util.ClickTarget;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

/**
 * The AdChoices icon of an ad: shows the image at imageUrl and opens clickUrl in the browser when
 * tapped.
 */
public class AdChoiceView extends ImageView {

    private final String mClickUrl;

    public AdChoiceView(Context context, String imageUrl, String clickUrl) {
        super(context);
        mClickUrl = clickUrl;
        setAdjustViewBounds(true);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                Glide.with(context).load(imageUrl).into(this);
            } catch (Exception exception) {
                setImageResource(android.R.color.transparent);
            }
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a url the tap does nothing.
                if (mClickUrl != null && !mClickUrl.isEmpty()) {
                    PerfUtils.openUrl(mClickUrl, ClickTarget.EXTERNAL, getContext());
                }
            }
        });
    }
}
