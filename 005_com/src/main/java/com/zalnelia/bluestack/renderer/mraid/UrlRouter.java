package com.zalnelia.bluestack.renderer.mraid;

import java.util.Map;

/**
 * Turns the host of an mraid:// URL, the command name, into the command to run.
 */
public class UrlRouter {

    public enum CommandType {
        CLOSE("close"),
        OPEN("open"),
        EXPAND("expand"),
        RESIZE("resize"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        USE_CUSTOM_CLOSE("useCustomClose"),
        STORE_PICTURE("storePicture"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        PLAY_VIDEO("playVideo");

        private final String value;

        CommandType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Exact match; null for an unknown name.
         */
        static CommandType fromValue(String value) {
            for (CommandType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private UrlRouter() {
    }

    /**
     * Null when the command is unknown.
     */
    public static MraidCommand route(String command, Map<String, String> parameters, MraidWebView webView) {
        CommandType type = CommandType.fromValue(command);
        if (type == null) {
            return null;
        }
        return new MraidCommand(type, parameters, webView);
    }
}
