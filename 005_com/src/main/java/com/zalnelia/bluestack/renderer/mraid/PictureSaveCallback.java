/*
 * Receives the result of saving a picture and posts a task onto the UI thread: a toast on success,
 * a bridge error on failure.
 */
package com.zalnelia.bluestack.renderer.mraid;

class PictureSaveCallback implements MediaHelper.SaveCallback {
    final MraidAdView adView;

    PictureSaveCallback(MraidAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onSuccess() {
        adView.post(new SaveSuccessToastTask(this));
    }

    @Override
    public void onFailure(Exception e) {
        adView.post(new StoreFailureReporter(this));
    }
}
