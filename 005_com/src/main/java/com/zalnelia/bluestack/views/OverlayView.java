/*
 * Base for debug overlays: it prepares a close button pinned top-right with a 23 dp top margin,
 * which subclasses add to their own layout. The overlay removes itself from its parent when that
 * button is tapped or a back key event arrives.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.util.SDKUtils;

public abstract class OverlayView extends RelativeLayout {

    protected CloseButtonView closeButton;
    protected Context context;

    public OverlayView(Context context) {
        super(context);
        // Stored before the close button is built, since its margin conversion reads this field.
        this.context = context;
        closeButton = new CloseButtonView(context);

        LayoutParams lp = new LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, (int) SDKUtils.convertDpToPixel(23, this.context), 0, 0);
        closeButton.setLayoutParams(lp);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayView.this.close();
            }
        });
    }

    public void close() {
        ViewParent container = OverlayView.this.getParent();
        // Once the view has no parent, close() has no effect.
        if (container != null) {
            ((ViewGroup) container).removeView(OverlayView.this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any back key event, down or up, closes the overlay and is consumed so it goes no
        // further.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.close();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
