/*
 * Holds a placement's id, preferences, free-text details, optional frame and a context, and
 * renders them as a multi-line text block that ends in a line of asterisks.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class PlacementInfo {

    private String placement;
    private Preference preference;
    private String details;
    private Frame frame;
    private Context context;

    public PlacementInfo(final String placement, final Preference preference, final String details, final Frame frame,
                         final Context context) {
        this.placement = placement;
        this.preference = preference;
        this.details = details;
        this.frame = frame;
        this.context = context;
    }

    public Preference getPreference() {
        return preference;
    }

    /**
     * Preferences are rendered through Preference.getJson with the stored context, or as the word
     * null when absent; the size line in dp appears only when a frame is set.
     */
    @Override
    public String toString() {
        String helperText = "";
        String strPreference = "null";
        if (getPreference() != null) {
            strPreference = getPreference().getJson(context).toString();
        }

        if (frame != null) {
            helperText = "\n placement: " + placement +
                    "\n\npreferences : " + strPreference + "\n\n" + details +
                    "\nSize = width : " + frame.getWidth() + " dp, height : " + frame.getHeight() + " dp" +
                    "\n**********\n";
        } else {
            helperText = "\n placement : " + placement +
                    "\n\npreferences : " + strPreference + "\n\n" + details +
                    "\n**********\n";
        }

        return helperText;
    }
}
