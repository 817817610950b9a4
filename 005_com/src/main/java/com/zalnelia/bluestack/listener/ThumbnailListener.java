/*
 * Callbacks covering a thumbnail's load, display, click, close, and failure.
 */
package com.zalnelia.bluestack.listener;

public interface ThumbnailListener {

    void thumbnailDidLoad();

    void thumbnailDidClosed();

    void thumbnailDidFail(Exception exception);

    void thumbnailDidDisplayed();

    void thumbnailDidClicked();

}
