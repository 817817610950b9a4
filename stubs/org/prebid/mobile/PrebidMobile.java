// Stand-in for the Prebid Mobile SDK, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Global settings. initializeSdk keeps the auction URL and, when a status endpoint is set, checks
 * it with a GET on a background thread; the listener is called on the main looper.
 */
public class PrebidMobile {

    public enum LogLevel { DEBUG }

    private static String accountId;
    private static String statusEndpoint;
    private static String serverUrl;
    private static boolean shareGeoLocation;
    private static boolean pbsDebug;
    private static LogLevel logLevel;
    private static volatile boolean sdkInitialized;

    public static void setPrebidServerAccountId(String id) {
        accountId = id;
    }

    public static String getPrebidServerAccountId() {
        return accountId;
    }

    public static void setCustomStatusEndpoint(String url) {
        statusEndpoint = url;
    }

    public static void setShareGeoLocation(boolean share) {
        shareGeoLocation = share;
    }

    public static void setPbsDebug(boolean debug) {
        pbsDebug = debug;
    }

    public static boolean getPbsDebug() {
        return pbsDebug;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    /** The auction URL given to initializeSdk. */
    public static String getPrebidServerHost() {
        return serverUrl;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, String auctionUrl, SdkInitializationListener listener) {
        serverUrl = auctionUrl;
        final String status = statusEndpoint;
        new Thread(() -> {
            InitializationStatus result = InitializationStatus.SUCCEEDED;
            String description = null;
            if (auctionUrl == null || auctionUrl.isEmpty()) {
                result = InitializationStatus.FAILED;
                description = "No Prebid server URL";
            } else if (status != null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(status).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code < 200 || code > 299) {
                        result = InitializationStatus.FAILED;
                        description = "Status endpoint answered HTTP " + code;
                    }
                } catch (Exception e) {
                    result = InitializationStatus.FAILED;
                    description = "Status endpoint unreachable: " + e.getMessage();
                }
            }
            result.setDescription(description);
            sdkInitialized = result == InitializationStatus.SUCCEEDED;
            final InitializationStatus finalResult = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onInitializationComplete(finalResult);
                }
            });
        }).start();
    }
}
