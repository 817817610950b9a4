/*
 * Shows a white debug panel with a title, a Reset Cache button, a row holding Debug Placements and
 * Mediation Settings buttons, and a round close button in the top-right corner. Reset Cache acts
 * directly by clearing AdSharedPreferences. The other buttons and the close button only forward to
 * the PopUpListener. close() does not detach the popup itself; what happens on close is left to
 * the listener's onClose.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.SDKUtils;

public class AdDebugPopUp extends RelativeLayout {

    /**
     * Callbacks the popup forwards its button presses to; it holds at most one listener at a time.
     */
    public interface PopUpListener {

        void onDebugPlacements();

        void onMediationSettings();

        void onClose();
    }

    protected String tag = AdDebugPopUp.class.getSimpleName();

    private RelativeLayout container;
    private Context context;
    private PopUpListener listener;

    public AdDebugPopUp(Context context) {
        super(context);
        // Must be assigned before buildLayout runs, since every view built there and the Reset
        // Cache handler read this field.
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        container = new RelativeLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setAlpha(1);

        //TITLE
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("Ad Debug Mode");
        title.setGravity(Gravity.CENTER);
        // vsv is reused for three different LayoutParams; this first one puts the title at the
        // top, centred, 30 dp below the edge.
        LayoutParams vsv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vsv.setMargins(0, (int) SDKUtils.convertDpToPixel(30,
            context), 0, 0);
        vsv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vsv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(vsv);
        container.addView(title);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // Reset Cache gets this full 24 dp padding, while the two row buttons use half of it
        // (pad); if padding comes out as 48 px, each row button gets 24 px.
        int padding = (int) SDKUtils.convertDpToPixel(24, context);
        Button resetCacheButton = new Button(context);
        resetCacheButton.setPadding(padding, padding, padding, padding);
        int pad = padding / 2;
        resetCacheButton.setText("Reset Cache");
        resetCacheButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        resetCacheButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored preferences immediately, without going through the listener,
                // so it works even when none is set.
                AdSharedPreferences adSharedPreferences = new AdSharedPreferences(context);
                adSharedPreferences.clearAll();
            }
        });

        LinearLayout firstButtonRow = new LinearLayout(context);
        firstButtonRow.setGravity(Gravity.CENTER);
        firstButtonRow.setOrientation(LinearLayout.HORIZONTAL);

        Button placementsButton = new Button(context);
        placementsButton.setPadding(pad, pad, pad, pad);
        placementsButton.setText("Debug Placements");
        placementsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        placementsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openDebugPlacements();
            }
        });

        Button networkStatusButton = new Button(context);
        networkStatusButton.setPadding(pad, pad, pad, pad);
        networkStatusButton.setText("Mediation Settings");
        networkStatusButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        networkStatusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openMediationSettings();
            }
        });

        firstButtonRow.addView(placementsButton);
        firstButtonRow.addView(networkStatusButton);

        // The button column spans the container width and sits on its bottom edge with a 30 dp
        // gap, with Reset Cache above the two-button row.
        vsv = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vsv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vsv.setMargins(0, 0, 0,
            (int) SDKUtils.convertDpToPixel(30,
                context));
        buttons.addView(resetCacheButton);
        buttons.addView(firstButtonRow);
        container.addView(buttons,vsv);

        // These params are for the container inside the popup: full width, 250 dp high, centred,
        // so the title, buttons and close icon all lie within that band.
        vsv = new LayoutParams(LayoutParams.MATCH_PARENT, (int) SDKUtils.convertDpToPixel(250,
            context));
        vsv.addRule(RelativeLayout.CENTER_IN_PARENT);

        CloseButtonView closeButtonView = new CloseButtonView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = (int) SDKUtils.convertDpToPixel(10, context);
        // 10 dp in from the top and right edges; added last, so it draws over anything it
        // overlaps.
        lp.setMargins(0, margin, margin, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonView.setLayoutParams(lp);
        closeButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through close(), so tapping the icon and calling close() from outside end
                // in the same onClose callback.
                AdDebugPopUp.this.close();
            }
        });

        container.addView(closeButtonView);
        this.addView(container,vsv);
    }

    private void openMediationSettings() {
        // With no listener set, this and the other two forwarding methods do nothing.
        if (listener != null) {
            listener.onMediationSettings();
        }
    }

    private void openDebugPlacements() {
        if (listener != null) {
            listener.onDebugPlacements();
        }
    }

    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Replaces any earlier listener; handlers read the field at click time, so it can be set after
     * the layout is built.
     */
    public void setmAdvertiseDebugPopUpListener(PopUpListener listener) {
        this.listener = listener;
    }
}
