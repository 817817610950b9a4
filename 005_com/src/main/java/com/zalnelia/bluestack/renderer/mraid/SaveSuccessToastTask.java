/*
 * Shows a short toast in the ad view's context saying the image was saved; PictureSaveCallback
 * posts it on success.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.widget.Toast;

class SaveSuccessToastTask implements Runnable {
    final PictureSaveCallback callback;

    SaveSuccessToastTask(PictureSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(this.callback.adView.getContext(), "Image successfully saved.", Toast.LENGTH_SHORT).show();
    }
}
