package com.zalnelia.bluestack.sdk.perf.global;

/**
 * Process-wide settings of the VAST/VPAID players. debugEnabled is set through
 * PerfUtils.setDebugModeEnabled and turns on WebView contents debugging for the VPAID player.
 */
public class VastPlayerSettings {

    public static boolean debugEnabled;
}
