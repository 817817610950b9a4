/*
 * Static helpers that probe the device, expand and open URLs, and set up views. Environment checks
 * for network, location, memory, screen size and orientation, and intent capability read system
 * services or files directly, and several return a fallback such as false, null, 0 or "UNKNOWN"
 * instead of failing. The URL helpers fill tracking macros from a RequestBuilder, split query
 * parameters, and launch either an external viewer or the in-app web view. Shared state is the
 * limit-ad-tracking flag, two precompiled tracker-offset patterns, and the VastPlayerSettings
 * debug flag that setDebugModeEnabled writes and loadWebView reads.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.bluestack.sdk.perf.global.VastPlayerSettings;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.video.VideoPlayerActivity;
import com.zalnelia.bluestack.sdk.perf.view.InAppWebView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidCallback;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidWebViewClient;
import com.zalnelia.bluestack.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerfUtils {

    private static final String TAG = "PerfUtils";

    /**
     * Process-wide flag written by setLimitAdTrackingEnabled; it starts false and nothing here
     * resets it.
     */
    private static boolean mIsLimitAdTrackingEnabled;

    /**
     * Matches a whole percentage offset of one or two digits or exactly 100, then a percent sign:
     * 5%, 05% and 100% pass, while 101% and 100.0% do not.
     */
    private static Pattern percentagePattern = Pattern.compile("((\\d{1,2})|(100))%");
    /**
     * Matches a whole hh:mm:ss offset with two digits per field, optionally followed by one
     * separator character and three fraction digits; parseAbsoluteOffset turns such strings into
     * milliseconds.
     */
    private static Pattern absolutePattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

    /**
     * MIME type that isCalendarAvailable sends with ACTION_INSERT to ask whether any app can
     * create a calendar event.
     */
    public static final String ANDROID_CALENDAR_CONTENT_TYPE = "vnd.android.cursor.item/event";

    /**
     * Returning a non-null bitmap makes the WebView show this blank image in place of its built-in
     * default video poster.
     */
    public static class VideoPosterChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // returns a small blank bitmap as the default video poster
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Events from the player page reach the callback through VpaidWebViewClient, and JavaScript is
     * enabled so the player script can run. Clients and settings are applied before loadUrl so
     * that the first page load already uses them.
     */
    public static void loadWebView(WebView webView, VpaidCallback callback) {
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new VpaidWebViewClient(callback));
        webView.setWebChromeClient(new VideoPosterChromeClient());
        // Pages loaded from file URLs are denied access to content from other origins; the player
        // page itself comes from the app's assets.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(webView.getContext().getCacheDir().getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Contents debugging is a static, process-wide switch available from API 19, and it turns
        // on only if setDebugModeEnabled(true) ran before this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && VastPlayerSettings.debugEnabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        String playerUrl = "file:android_asset/www/vpaid_player.html";
        webView.loadUrl(playerUrl);
    }

    /**
     * Checks if there is a network or wifi connection.
     *
     * @param context: {@link Context} used to retrieve the {@link ConnectivityManager}
     * @return `true` if we have a network or wifi connection or cannot check it, false otherwise.
     */
    public static boolean isNetworkAvailable(@NonNull Context context) {
        boolean networkAvailable;
        // A result of 0 is PERMISSION_GRANTED; without ACCESS_NETWORK_STATE the state cannot be
        // read, so the method answers true.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                return false;
            }
            // No active network gives false; otherwise the answer is whether that network is
            // connected right now.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null == activeNetwork) {
                return false;
            } else {
                return activeNetwork.isConnected();
            }
        } else {
            networkAvailable = true;
            return networkAvailable;
        }
    }

    /**
     * Checks the type of connection available.
     *
     * @param context: {@link Context} used to detect the connection
     * @return The type of connection available as a String.
     */
    public static String getConnectionType(@NonNull Context context) {
        // A null connection type and any exception from the detector both map to the label
        // UNKNOWN.
        try {
            ConnectionTypeDetector.ConnectionType connectionType = new ConnectionTypeDetector(context).getConnectionType();
            return null == connectionType ? "UNKNOWN" : connectionType.getLabel();
        } catch (Exception e) {
            Log.e(TAG, "Error getting connection type", e);
            return "UNKNOWN";
        }
    }

    @Nullable
    public static Location getLocation(@NonNull Context context) {
        Location location;

        boolean hasFine;
        boolean hasCoarse;

        // Fine permission implies coarse access, so it enables both the GPS and the network
        // branch; with neither permission both branches are skipped and null is returned.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
            hasFine = true;
            hasCoarse = true;
        } else if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
            hasFine = false;
            hasCoarse = true;
        } else {
            hasFine = false;
            hasCoarse = false;
        }

        // Acquire a reference to the system Location Manager.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Use a last known location only if it has an accuracy under 1000 m and is less than 20 minutes old.
        // Give priority to gps location over network provider.
        if (locationManager != null && hasFine && locationManager.isProviderEnabled("gps")) {
            location = locationManager.getLastKnownLocation("gps");
            // When GPS has no last-known fix, the method returns null here without consulting the
            // network provider.
            if (location == null) {
                return null;
            }
            // Math.abs measures a future-stamped fix by its distance from now; for example, a fix
            // 15 minutes old with 500 m accuracy is returned, while one 25 minutes old falls
            // through.
            long locationAge = Math.abs(System.currentTimeMillis() - location.getTime());
            if (location.hasAccuracy() && location.getAccuracy() < 1000f && locationAge < 1200000) {
                return location;
            }
        }
        // Reached when GPS is not permitted, is disabled, or its fix is too old or too inaccurate;
        // the network fix must meet the same limits.
        if (locationManager != null && hasCoarse && locationManager.isProviderEnabled("network")) {
            location = locationManager.getLastKnownLocation("network");
            if (location == null) {
                return null;
            }
            long locationAge = Math.abs(System.currentTimeMillis() - location.getTime());
            if (location.hasAccuracy() && location.getAccuracy() < 1000f && locationAge < 1200000) {
                return location;
            }
        }
        return null;
    }

    public static float convertPixelsToDp(float pixels, Context context) {
        if (context == null) {
            return 0;
        }
        // Divides by densityDpi / 160 (DENSITY_DEFAULT), so at 480 dpi 300 px gives 100 dp; a null
        // context yields 0 instead of throwing.
        return pixels / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPixel(float dp, Context context) {
        if (context == null) {
            return 0;
        }
        // Inverse of convertPixelsToDp: at 480 dpi, 100 dp becomes 300 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean isLimitAdTrackingEnabled() {
        return mIsLimitAdTrackingEnabled;
    }

    /**
     * Stores the flag that isLimitAdTrackingEnabled reads and returns the stored value back.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean setLimitAdTrackingEnabled(boolean shouldDisableAdTrackingEnabled) {
        mIsLimitAdTrackingEnabled = shouldDisableAdTrackingEnabled;
        return mIsLimitAdTrackingEnabled;
    }

    public static boolean isClass(@NonNull String className) {
        // Class.forName also initializes the class when it is found, which runs its static
        // initializers; only ClassNotFoundException maps to false.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Nullable
    public static Date getDate(String dateString) {
        if (null == dateString) {
            return null;
        }
        Date date = null;

        try {
            // Text without a zone is read in the default time zone, and DateFormat.parse may
            // ignore trailing text after the seconds. A new formatter is built on each call, so no
            // SimpleDateFormat is shared between threads. A parse failure leaves date null.
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(dateString);

        } catch (ParseException e) {e.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}
        return date;
    }

    public static String getApplicationName(@NonNull final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // A missing package entry is swallowed, which leaves applicationInfo null so the label
            // falls back to "unknown".
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "unknown");
    }

    public static void callHttpURLBackground(@NonNull String url) {

        // Each call starts a new thread that sends a default GET request and reads the whole
        // response only to complete it; the body is discarded and the caller gets no result.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL newUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) newUrl.openConnection();

                    readStream(connection.getInputStream());

                } catch (final Exception e) {

                    // Any failure, including the unchecked IOException that readStream rethrows,
                    // is only logged together with the URL.
                    DebugLog.d("HttpURLCall", "Url: " + url + " error: " + e.getMessage());
                }
            }
        }.start();
    }
    /**
     * Tries to start an Android Activity for the given intent.
     *
     * @param intent the Intent to be started
     * @param context the Context to be used
     * @return true, if the activity could be started
     */
    public static boolean startActivity(@NonNull Intent intent, @NonNull Context context) {
        // Starting an activity from a non-Activity context, such as the Application, requires
        // FLAG_ACTIVITY_NEW_TASK; the flag is added to the caller's own Intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void setDebugModeEnabled(boolean debugModeEnabled) {
        // Writes the global flag that loadWebView checks, so it affects only WebViews set up after
        // this call.
        VastPlayerSettings.debugEnabled = debugModeEnabled;
    }

    /**
     * Checks whether the device has any activity that can handle the specified intent.
     *
     * @return whether the device can handle the given intent.
     */
    public static boolean deviceCanHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        // Flags of 0 do not restrict the query to CATEGORY_DEFAULT activities; any match count
        // above zero means the intent can be resolved.
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /*
     * Read input stream and create string
     */
    public static String readStream(InputStream is) {

        try {
            StringBuilder out = new StringBuilder();
            BufferedReader reader =  new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips \n, \r or \r\n and each line is re-terminated with \n, so "a\r\nb"
            // becomes "a\nb\n", trailing newline included.
            while ((line = reader.readLine()) != null) {
                out.append(line).append("\n");
            }
            // Closing the BufferedReader also closes the stream passed in, but only after a
            // complete read.
            reader.close();
            return out.toString();
        } catch (IOException e) {
            // rethrow the checked exception without declaring it
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the compiler treats the checked exception as
     * unchecked. The RuntimeException return type only lets callers write throw sneakyThrow(e),
     * and the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String getStringFromIs(@NonNull InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads 4096-byte chunks until read returns -1 and decodes each chunk with the platform
        // default charset; the stream is left open for the caller to close.
        byte[] buffer = new byte[4096];
        int n;

        while ((n = is.read(buffer)) != -1) {
            sb.append(new String(buffer, 0, n));
        }

        return sb.toString();
    }

    /**
     * Returns whether the device can handle a tel: intent.
     */
    public static boolean isTelAvailable(@NonNull Context context) {
        // An empty tel: URI with ACTION_DIAL asks whether any dialer is installed, without naming
        // a number.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        final Uri telUri = Uri.parse("tel:");
        intent.setData(telUri);
        return PerfUtils.deviceCanHandleIntent(context, intent);
    }

    /**
     * Returns whether the device can handle a sms: intent.
     */
    public static boolean isSmsAvailable(@NonNull Context context) {
        // An empty sms: URI with ACTION_VIEW asks whether any messaging app is installed, without
        // naming a recipient.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri smsUri = Uri.parse("sms:");
        intent.setData(smsUri);
        return PerfUtils.deviceCanHandleIntent(context, intent);
    }

    public static boolean isStorePictureSupported(@NonNull Context context) {
        // Both mounted external storage and a granted WRITE_EXTERNAL_STORAGE permission are
        // required; if either is missing the result is false.
        return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCalendarAvailable(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType(ANDROID_CALENDAR_CONTENT_TYPE);

        return PerfUtils.deviceCanHandleIntent(context, intent);
    }

    public static boolean isInlineVideoAvailable(@NonNull Context context, @NonNull View view) {
        // The explicit class intent resolves only when VideoPlayerActivity is declared in the app
        // manifest.
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        boolean canPlayVideo = PerfUtils.deviceCanHandleIntent(context, intent);
        return canPlayVideo;
    }

    /**
     * Parses the encoded query of a hierarchical URI into a map of decoded parameters.
     */
    public static Map<String, String> getParametersFromUri(Uri uri) {
        // Opaque URIs, such as mailto:x, have no parsable query and are rejected with an
        // exception.
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }
        Map<String, String> parametersMap = new HashMap<String, String>();

        String query = uri.getEncodedQuery();
        if (query != null) {
            // Only pairs that split into exactly two parts are kept, so "a", "a=" and "a=b=c" are
            // dropped, and a repeated key keeps its last value; for example "x=1&y=%20" yields x
            // to "1" and y to a single space.
            String[] parameters = query.split("&");
            for (String parameter : parameters) {
                String[] parts = parameter.split("=");
                if (parts.length == 2) {
                    parametersMap.put(Uri.decode(parts[0]), Uri.decode(parts[1]));
                }
            }
        }
        return parametersMap;
    }

    public static boolean openUrl(String url,  ClickTarget clickTarget, Context context) {

        Intent intent = null;
        // A null target and EXTERNAL both open the URL with ACTION_VIEW in whatever app handles
        // it; only INAPP routes to InAppWebView, with the URL in the extra_url extra.
        if (clickTarget == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        } else {
            if (clickTarget == ClickTarget.INAPP) {
                intent = new Intent(context, InAppWebView.class);
                intent.putExtra("extra_url", url);

            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }

        // Returns false when no activity can handle the intent, as decided in startActivity.
        return startActivity(intent, context);
    }

    public static int getScreenWidthDP(@NonNull Context context) {

        // Converts the pixel width to dp and truncates it, so 1080 px at 420 dpi (factor 2.625)
        // gives 411 dp.
        int screenWidthDP = (int) convertPixelsToDp(
                context.getResources().getDisplayMetrics().widthPixels, context);
        return screenWidthDP;
    }

    public static int getScreenHeightDP(@NonNull Context context) {

        // Same truncating conversion for the height.
        int screenHeightDP = (int) convertPixelsToDp(
                context.getResources().getDisplayMetrics().heightPixels, context);
        return screenHeightDP;
    }

    /*
        Takes base64 string image and converts to Drawable, resizing it with maxPx
     */
    public static Drawable decodeBase64(String base64, Context context, int maxPx) {

        // Base64.decode throws IllegalArgumentException on malformed input; bytes that do not form
        // a decodable image make decodeByteArray return null, and the scaling call then fails.
        byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        // Scales to a filtered maxPx-by-maxPx square, so with maxPx 64 a 200x100 image becomes
        // 64x64 and its aspect ratio is not kept.
        Drawable d = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(decodedByte, maxPx, maxPx, true));

        return d;
    }

    /**
     * Combines the display rotation with the configuration orientation, because rotation alone
     * does not show whether the device's natural position is portrait or landscape.
     */
    public static int getScreenOrientation (@NonNull Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();

        int orientation = activity.getResources().getConfiguration().orientation;

        return(getScreenOrientationFromRotationAndOrientation(display.getRotation(), orientation));
    }

    /**
     * Return screen orientation based on the device's rotation and its current configuration orientation.
     * Rotations of 90 or 180 in portrait give reverse portrait, rotations of 180 or 270 in landscape
     * give reverse landscape.
     *
     * @param rotation The current rotation of the device relative to its natural position.
     * @param orientation The current orientation, either
     *                    {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or
     *                    {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     * @return the matching {@link ActivityInfo} screen orientation
     */
    static int getScreenOrientationFromRotationAndOrientation(final int rotation, int orientation) {
        // For example, portrait with ROTATION_180 gives reverse portrait, while portrait with
        // ROTATION_0 or ROTATION_270 gives plain portrait.
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // Landscape with ROTATION_0 or ROTATION_90 is plain landscape; 180 or 270 makes it
            // reverse landscape.
            if (rotation != Surface.ROTATION_180 && rotation != Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        // Any other orientation value, such as undefined, ends here as reverse portrait.
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    public static boolean bitMaskContainsFlag(int bitMask, int flag) {
        // True when any bit of flag is also set in bitMask, so mask 0b0110 with flag 0b0011 gives
        // true; a flag of 0 always gives false.
        return (bitMask & flag) != 0;
    }

    /**
     * A null url returns null. String.replace substitutes every occurrence of a placeholder and
     * throws on a null replacement, so publisherId and every RequestBuilder string used without a
     * null check must be non-null.
     */
    public static String applayMacro(@Nullable final String url, final int adId,
                                     @Nullable final String clickUrl, @NonNull RequestBuilder requestBuilder, String publisherId) {
        if(url == null) return null;

        // The scheme prefix is rewritten first, then the ad id and publisher id placeholders are
        // filled in.
        String macroUrl = url
                .replace("soltebex:", "mngperf:")
                .replace(Macro.ADID.getValue(), "" + adId)
                .replace(Macro.PUBLISHER_ID.getValue(), publisherId);
        // nanoTime divided by 1000 gives a microsecond count from a relative timer, not wall-clock
        // time, and it changes on each call.
        String randomValue = "" + (System.nanoTime() / 1000);
        macroUrl = macroUrl.replace(Macro.RANDOM_ID.getValue(), randomValue);

        // Without a click URL the click placeholder stays in the result unexpanded.
        if(clickUrl != null) {
            macroUrl = macroUrl.replace(Macro.CLICK.getValue(), clickUrl);
        }

        // Unset optional targeting fields become empty strings, so their placeholders are removed
        // rather than left in.
        String gender = (requestBuilder.getGender() != null)?requestBuilder.getGender().getGender():"";
        macroUrl = macroUrl.replace(Macro.GENDER.getValue(), gender);

        String age = (requestBuilder.getAge() != null)?requestBuilder.getAge():"";
        macroUrl = macroUrl.replace(Macro.AGE.getValue(), age);

        String zip = (requestBuilder.getZip() != null)?requestBuilder.getZip():"";
        macroUrl = macroUrl.replace(Macro.ZIP.getValue(), zip);

        // A coordinate of exactly 0 is treated as unset and yields an empty string; any other
        // value is formatted by Double.toString, as in 48.85.
        String latitude = (requestBuilder.getLatitude() != 0)?Double.toString(requestBuilder.getLatitude()):"";
        macroUrl = macroUrl.replace(Macro.LAT.getValue(), latitude);

        String longitude = (requestBuilder.getLongitude() != 0)?Double.toString(requestBuilder.getLongitude()):"";
        macroUrl = macroUrl.replace(Macro.LAN.getValue(), longitude);

        macroUrl = macroUrl.replace(Macro.DEVICEID.getValue(), requestBuilder.getAdvertisingId());
        macroUrl = macroUrl.replace(Macro.LOCAL.getValue(), requestBuilder.getLocal());
        macroUrl = macroUrl.replace(Macro.OSVERSION.getValue(), Build.VERSION.RELEASE);
        macroUrl = macroUrl.replace(Macro.OS.getValue(), "Android");
        macroUrl = macroUrl.replace(Macro.PACKAGE_NAME.getValue(), requestBuilder.getPackageName());
        // The placement macro takes requestBuilder.getPublisherId, while the publisher-id macro
        // above used the publisherId argument.
        macroUrl = macroUrl.replace(Macro.PLACEMENT_ID.getValue(), requestBuilder.getPublisherId());
        macroUrl = macroUrl.replace(Macro.CONNEXION.getValue(), requestBuilder.getConnexion());
        macroUrl = macroUrl.replace(Macro.CARRIER.getValue(), requestBuilder.getCarrierName());


        return macroUrl;
    }

    public static boolean isPercentageTracker(String input) {
        // Null or empty input is false before the regex runs, and matches requires the whole
        // string to fit, as in 25%.
        return !TextUtils.isEmpty(input) && percentagePattern.matcher(input).matches();
    }

    public static boolean isAbsoluteTracker(String input) {
        return !TextUtils.isEmpty(input) && absolutePattern.matcher(input).matches();
    }

    public static Integer parseAbsoluteOffset(String input) {
        if (input == null) {
            return null;
        }
        // Exactly three colon-separated fields are required, and a non-numeric field throws
        // NumberFormatException; for example 01:02:03.500 gives 3600000 + 120000 + 3500 = 3723500
        // ms.
        String[] parts = input.split(":");
        if (parts.length != 3) {
            return null;
        }
        return Integer.parseInt(parts[0])*60*60*1000 + Integer.parseInt(parts[1])*60*1000 + (int) (Float.parseFloat(parts[2])*1000);
    }

    /**
     * A missing ActivityManager yields 0; otherwise the result is totalMem in bytes, a field from
     * API 16 as the TargetApi annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long readTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return Long.valueOf(0);

        // Getting the Memory Information object
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.totalMem;
    }

    public static double getTotalRAM() {

        RandomAccessFile reader = null;
        String load = null;
        double totRam = 0;
        String lastValue = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            // Only the first line of /proc/meminfo is read, which on Linux is the MemTotal entry
            // given in kB.
            load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            // The loop keeps the last run of digits on the line, so "MemTotal: 3881234 kB" leaves
            // lastValue as 3881234.
            Matcher m = p.matcher(load);
            String value = "";
            while (m.find()) {
                value = m.group(1);
                lastValue = value;
            }
            reader.close();

            totRam = Double.parseDouble(lastValue);
            // Dividing kB by 1048576 (1024 * 1024) gives GiB, so 3881234 kB becomes about 3.70.
            totRam = totRam / 1048576;
        } catch (IOException ex) {
            // An IOException is printed and 0 is returned; a line without digits leaves lastValue
            // empty, and parseDouble then throws NumberFormatException, which is not caught here.
            ex.printStackTrace();
        }
        return totRam;
    }

    public static RelativeLayout.LayoutParams createLayoutParams(final CornerPosition corner) {

        // Both dimensions wrap content, so the child keeps its measured size and only its
        // anchoring in the parent changes.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Switching on a null corner throws NullPointerException; the default branch repeats
        // TOPRIGHT, the same fallback that CornerPosition.fromValue uses.
        switch(corner) {
            case TOPRIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case BOTTOMRIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case TOPLEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOTTOMLEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        return layoutParams;
    }

}
