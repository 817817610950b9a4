package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;

import java.util.Map;

/**
 * What the MRAID commands of a page ask of the ad (see {@link MraidCommand}).
 */
public interface MraidController {

    void close();

    /**
     * With a url, the expanded ad is that page in a second web view (two-part expansion).
     */
    void expand(String url, boolean useCustomClose, boolean lockExpandOrientation);

    void resize(int widthInDP, int heightInDP, int offsetXinDP, int offsetYinDP,
                CornerPosition placementPoint, boolean allowOffscreen);

    void setOrientationProperties(boolean allowOrientationChange, OrientationLock orientationLock);

    /**
     * true when the ad draws its own close control, so the SDK's close button is hidden.
     */
    void setExpandedVisibility(boolean useCustomClose);

    void openExternal(String url);

    void createCalendarEvent(Map<String, String> parameters);

    void playVideo(String url);

    void storePicture(String url);
}
