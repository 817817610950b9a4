/*
 * Shows a scrollable white overlay titled "Ad Debug" that lists the string form of each
 * PlacementInfo in the queue given to the constructor. The queue is read while the layout is
 * built, so the shown list is a snapshot at construction. Closing and back-key handling come from
 * OverlayView.
 */
package com.zalnelia.bluestack.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnelia.bluestack.util.PlacementInfo;
import com.zalnelia.bluestack.util.SDKUtils;

import java.util.Queue;

public class PlacementsView extends OverlayView {

    /**
     * Must be non-null, because getPlacementsDetailsString iterates it directly.
     */
    private Queue<PlacementInfo> placements;
    private ScrollView scrollView;
    private RelativeLayout root;
    private LinearLayout content;

    public PlacementsView(Context context, Queue<PlacementInfo> placements) {
        super(context);
        this.placements = placements;
        // Runs after the queue is assigned, since building the layout reads it; swapping these two
        // lines would iterate a null queue.
        buildLayout();
    }

    private void buildLayout() {
        scrollView = new ScrollView(super.context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setFillViewport(true);

        root = new RelativeLayout(super.context);
        root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        content = new LinearLayout(super.context);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayoutParams .addRule(RelativeLayout.CENTER_IN_PARENT);
        content.setLayoutParams(rootLayoutParams);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);

        //TITLE
        TextView title = new TextView(super.context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText("Ad Debug");
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams vsv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) SDKUtils.convertDpToPixel(30,
            super.context);
        vsv.setMargins(0, margin, 0,
            (int) SDKUtils.convertDpToPixel(30,
                super.context));
        title.setLayoutParams(vsv);
        content.addView(title);

        TextView placementsView = new TextView(super.context);
        placementsView.setTextColor(Color.BLACK);
        String placementsText = getPlacementsDetailsString();
        placementsView.setText("Placements : " + "\n" + placementsText);
        placementsView.setGravity(Gravity.CENTER);
        placementsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        vsv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        vsv.setMargins(0, 0, 0,
            (int) SDKUtils.convertDpToPixel(10,
                super.context));
        placementsView.setLayoutParams(vsv);
        content.addView(placementsView);


        root.addView(content);
        // Added after content so the close button is drawn above it in the top-right corner.
        root.addView(super.closeButton);

        scrollView.addView(root);
        this.addView(scrollView);
    }

    /**
     * Each entry is prepended, so the text lists the queue in reverse iteration order: a queue
     * yielding A, B, C gives "CBA". No separator is inserted, so entries run together unless their
     * toString supplies one, and an empty queue gives "".
     */
    public String getPlacementsDetailsString() {
        String placementsText = "";
        for (PlacementInfo pi : placements) {
            String desc = pi.toString();
            placementsText = desc + placementsText;
        }
        return placementsText;
    }

}
