// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Shows a full-screen ad as a dialog over the activity: a tap on it is a click, and dismissing it
 * (back key or dismiss()) closes the ad.
 */
final class AdScreen {

    private AdScreen() {
    }

    /** False when the context is not a running Activity, so nothing can be shown. */
    static boolean show(Context context, Runnable onClick, Runnable onDismiss) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        View content = new View(context);
        content.setOnClickListener(v -> onClick.run());
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
        return true;
    }
}
