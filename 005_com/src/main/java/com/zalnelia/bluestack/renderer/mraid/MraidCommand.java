package com.zalnelia.bluestack.renderer.mraid;

import com.zalnelia.bluestack.sdk.perf.util.CornerPosition;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;

import java.util.Map;

/**
 * One command of the page, with the parameters of its mraid:// URL, run on the web view's
 * controller. Parameters: open and expand take url; storePicture and playVideo take uri; resize
 * takes width, height, offsetX, offsetY (dp), customClosePosition and allowOffscreen;
 * setOrientationProperties takes allowOrientationChange and forceOrientation; useCustomClose and
 * expand take useCustomClose; createCalendarEvent passes all its parameters on.
 */
public class MraidCommand {

    private final UrlRouter.CommandType type;
    private final Map<String, String> parameters;
    private final MraidWebView webView;

    MraidCommand(UrlRouter.CommandType type, Map<String, String> parameters, MraidWebView webView) {
        this.type = type;
        this.parameters = parameters;
        this.webView = webView;
    }

    /**
     * Whether the command needs a user click first: those that leave the ad or write to the
     * device, and expand in an inline ad.
     */
    public boolean requiresUserInteraction(PlacementType placementType) {
        switch (type) {
            case OPEN:
            case STORE_PICTURE:
            case CREATE_CALENDAR_EVENT:
            case PLAY_VIDEO:
                return true;
            case EXPAND:
                return placementType == PlacementType.INLINE;
            default:
                return false;
        }
    }

    public void execute() {
        MraidController controller = webView.getController();
        switch (type) {
            case CLOSE:
                controller.close();
                break;
            case OPEN:
                controller.openExternal(parameters.get("url"));
                break;
            case EXPAND:
                controller.expand(parameters.get("url"), getBoolean("useCustomClose", false),
                        !getBoolean("allowOrientationChange", true));
                break;
            case RESIZE:
                controller.resize(getInt("width"), getInt("height"), getInt("offsetX"), getInt("offsetY"),
                        CornerPosition.fromValue(parameters.get("customClosePosition")),
                        getBoolean("allowOffscreen", true));
                break;
            case SET_ORIENTATION_PROPERTIES:
                controller.setOrientationProperties(getBoolean("allowOrientationChange", true),
                        OrientationLock.fromValue(parameters.get("forceOrientation")));
                break;
            case USE_CUSTOM_CLOSE:
                controller.setExpandedVisibility(getBoolean("useCustomClose", false));
                break;
            case STORE_PICTURE:
                controller.storePicture(parameters.get("uri"));
                break;
            case CREATE_CALENDAR_EVENT:
                controller.createCalendarEvent(parameters);
                break;
            case PLAY_VIDEO:
                controller.playVideo(parameters.get("uri"));
                break;
        }
    }

    /**
     * "true" or "false" in any case; otherwise the default.
     */
    private boolean getBoolean(String name, boolean defaultValue) {
        String value = parameters.get(name);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * A missing or malformed number counts as 0.
     */
    private int getInt(String name) {
        try {
            return (int) Math.round(Double.parseDouble(parameters.get(name)));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
