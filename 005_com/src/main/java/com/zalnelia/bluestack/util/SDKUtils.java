/*
 * Static helpers with no shared state. Some pass straight to PerfUtils or AnalyticsService; others
 * query the system, build request strings, parse numbers and dates, or draw a view into a bitmap.
 * The only method here that calls another is getKeywords, which builds its result through append.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.service.AnalyticsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the SDK and its adapters. Where PerfUtils already does the work, the call is
 * handed on to it.
 */
public class SDKUtils {

    private static final String TAG = "SDKUtils";

    public static boolean isOnline(Context context) {
        return PerfUtils.isNetworkAvailable(context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return PerfUtils.convertDpToPixel(dp, context);
    }

    public static float convertPixelsToDp(float px, Context context) {
        return PerfUtils.convertPixelsToDp(px, context);
    }

    public static boolean isClass(String className) {
        return PerfUtils.isClass(className);
    }

    public static String getApplicationName(Context context) {
        return PerfUtils.getApplicationName(context);
    }

    public static String getNetworkClass(Context context) {
        return PerfUtils.getConnectionType(context);
    }

    public static boolean isMyServiceRunning() {
        return AnalyticsService.isServiceRuning();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is awake for interaction; a missing power
        // service counts as off.
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * The pattern's placeholders take, in order, the OS release, the default locale, the device
     * model and the build id.
     */
    public static String buildUserAgent() {
        return String.format(Constants.USER_AGENT_PATTERN, Build.VERSION.RELEASE,
                Locale.getDefault().toString(), Build.MODEL, Build.ID);
    }

    /**
     * The advertising id from the gms advertising id client when the app has it, else "".
     */
    public static String getAdvertisingId(Context context) {
        try {
            // The class is loaded by reflection, so the app needs no compile-time gms dependency;
            // without the library, Class.forName throws and the catch returns "".
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception e) {
            // Every failure ends here, including the gms call being made on the main thread, which
            // that library rejects.
            DebugLog.d(TAG, "No advertising id: " + e);
            return "";
        }
    }

    /**
     * Without a TCF string, a vendor may run only where the GDPR does not apply.
     */
    public static boolean vendorEnabled(Context context, String vendorName) {
        // The vendor name only goes into the log; every vendor gets the same answer.
        boolean enabled = !UtilsCmp.isGDPRApplies(context);
        DebugLog.d(TAG, vendorName + " enabled: " + enabled);
        return enabled;
    }

    /**
     * Any failure gives 0: null, blank, "4.2", or a value past int range such as "3000000000".
     * Surrounding spaces are trimmed first, so " 42 " gives 42.
     */
    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Works like stringToInt for long values, so "3000000000" parses here.
     */
    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets the view take the size it wants, not its size on screen.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // Replaces the view's current bounds with (0, 0, measured width, measured height),
        // including for a view already on screen.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero size, so a view that measures 0 wide or high gets a
        // bitmap of 1 pixel in that direction.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String getStringTimeStamp(String pattern, Date date) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. Locale.US keeps names and digits independent of the device language, while the
        // device time zone still applies.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads a date written as Constants.DATE_FORMAT_KEY (an HTTP date); null when it can't.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Locale.US matches the English day and month names that HTTP dates use.
            return new SimpleDateFormat(Constants.DATE_FORMAT_KEY, Locale.US).parse(date);
        } catch (ParseException e) {
            DebugLog.e(TAG, "Unreadable date: " + date);
            return null;
        }
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static long getDateDifferance(Date start, Date end, TimeUnit timeUnit) {
        // The conversion truncates toward zero: 90000 ms in MINUTES gives 1, and an end before
        // start gives a negative value.
        return timeUnit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Joins the bidders' values into "key=value" pairs separated by ';', leaving out empty ones.
     * Amazon's custom params come first, each key with its values joined by ','.
     */
    public static String getKeywords(Map<String, List<String>> amazonKeywords, String sasPrice, String sasCurrency,
                                     String criteoPrice, String criteoToken, String bidToken, String criteoDisplayUrl,
                                     String facebookBidToken, String facebookPlacementId, String facebookPropertyId) {
        // Pairs come out in a fixed order: Amazon entries first, in the map's own iteration order,
        // then the nine bidder values as listed below.
        StringBuilder keywords = new StringBuilder();
        if (amazonKeywords != null) {
            for (Map.Entry<String, List<String>> entry : amazonKeywords.entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    // An entry whose values are ["a","b"] becomes its key, then
                    // KEY_VALUE_SPLIT_CHAR, then "a,b"; an entry with a null or empty list is
                    // skipped.
                    append(keywords, entry.getKey() + Constants.KEY_VALUE_SPLIT_CHAR, String.join(",", entry.getValue()));
                }
            }
        }
        // These constant keys go directly before their values, with nothing added between.
        append(keywords, Constants.KEYWORD_SAS_P, sasPrice);
        append(keywords, Constants.KEYWORD_SAS_C, sasCurrency);
        append(keywords, Constants.KEYWORD_CRITEO_P, criteoPrice);
        append(keywords, Constants.KEYWORD_CRITEO_B, criteoToken);
        append(keywords, Constants.KEYWORD_BHB_TOKEN, bidToken);
        append(keywords, Constants.KEYWORD_CRITEO_DU, criteoDisplayUrl);
        append(keywords, Constants.KEYWORD_FACE_TOKEN, facebookBidToken);
        append(keywords, Constants.KEYWORD_FACE_PID, facebookPlacementId);
        append(keywords, Constants.KEYWORD_FACE_PROP, facebookPropertyId);
        return keywords.toString();
    }

    private static void append(StringBuilder keywords, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // The separator goes only before the second and later pairs, so there is none before the
        // first pair or after the last; input that is all empty gives "".
        if (keywords.length() > 0) {
            keywords.append(Constants.KEYWORD_SPLIT_CHAR);
        }
        keywords.append(key).append(value);
    }
}
