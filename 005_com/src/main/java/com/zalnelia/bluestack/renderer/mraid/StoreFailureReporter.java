/*
 * Reports a failed picture save through the bridge of whichever web view is current when it runs,
 * using the store-picture command name; it does nothing if there is none.
 */
package com.zalnelia.bluestack.renderer.mraid;

class StoreFailureReporter implements Runnable {
    final PictureSaveCallback callback;

    StoreFailureReporter(PictureSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MraidWebView currentMraidWebView = this.callback.adView.getCurrentMraidWebView();
        if (currentMraidWebView != null) {
            currentMraidWebView.getMraidBridge().reportError(
                    UrlRouter.CommandType.STORE_PICTURE.getValue(), "Failed to store picture");
        }
    }
}
