package com.zalnelia.bluestack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.internal.config.DispatcherConfig;
import com.zalnelia.bluestack.util.AdSharedPreferences;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.Preference;
import com.zalnelia.bluestack.util.SDKUtils;
import com.zalnelia.bluestack.util.ShakeDetector;
import com.zalnelia.bluestack.util.UtilsCmp;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Holds only static helpers.
 */
public abstract class AdsHelper {

    /**
     * Messages are logged under AdsFactory's simple name, not AdsHelper's.
     */
    private static final String logTag = AdsFactory.class.getSimpleName();

    /**
     * Process-wide flag so repeated debug setups register the shake listener only once.
     */
    private static boolean shakeRegistered = false;

    /**
     * A helper function that registers / de-registers ShakeDetector to SensorManager according to
     * the debug flag of the dispatcher config
     *
     * @param context          Context for building SensorManager
     * @param dispatcherConfig config telling whether debug mode is on
     */
    public static void setupShakeDebugger(Context context, DispatcherConfig dispatcherConfig) {

        // context and dispatcherConfig must be non-null; a missing sensor service or accelerometer
        // is only logged.
        SensorManager mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager != null) {
            Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (mAccelerometer != null) {
                if (dispatcherConfig.isDebug()) {
                    DebugLog.d(logTag, "Debug mode is activated, setting up shake debugger.");

                    try {
                        // Without this guard, each call in debug mode would add another
                        // registration.
                        if (!AdsHelper.shakeRegistered) {
                            mSensorManager.registerListener(
                                    ShakeDetector.getInstance(context),
                                    mAccelerometer,
                                    SensorManager.SENSOR_DELAY_UI);

                            AdsHelper.shakeRegistered = true;
                        } else {
                            DebugLog.i(logTag, "Shake debugger is already set.");
                        }
                    } catch (Exception ex) {
                        DebugLog.e(logTag, "Setting up shake debugger failed: " + ex);
                    }
                } else {
                    // Runs on every non-debug call and resets the flag, so turning debug back on
                    // registers again.
                    mSensorManager.unregisterListener(ShakeDetector.getInstance(context));
                    AdsHelper.shakeRegistered = false;
                    DebugLog.d(logTag,
                            "Debug mode is disabled, shake detector will not be available."
                    );
                }
            } else {
                DebugLog.e(logTag, "Setting up shake debugger failed: Accelerometer not found");
            }
        } else {
            DebugLog.e(logTag,
                    "Setting up shake debugger failed: System did not provide sensor service"
            );
        }
    }

    /**
     * Extracts path segment from the supplied string: the text up to the first slash, ignoring a
     * single leading slash. Returns empty if there is no such slash.
     *
     * @param pathString string that should have a path segment in it
     * @return path segment
     */
    static String extractPathSegment(String pathString) {
        // Examples: "/abc/def" gives "abc", "abc/def" gives "abc", "/abc", "abc", "/" and "" give
        // "". A null argument throws.
        String pathSegment = "";

        if (pathString.length() > 0) {
            if (pathString.indexOf('/') == 0) {
                if (pathString.length() > 1) {
                    String btsPath = pathString.substring(1);
                    if (btsPath.indexOf('/') != -1) {
                        pathSegment = btsPath.substring(0, btsPath.indexOf('/'));
                    }
                }
            } else {
                if (pathString.indexOf('/') != -1) {
                    pathSegment = pathString.substring(0, pathString.indexOf('/'));
                }
            }
        }

        return pathSegment;
    }

    /**
     * Resolves a frame parameter for constructing a view. If given frame is null, a 320x50 frame is
     * used; a width or height of -1 is replaced by the screen size in dp.
     *
     * @param f       frame needs to be resolved
     * @param context to convert pixel to dp
     * @return resolved frame
     */
    static Frame resolveFrame(Frame f, Context context) {
        // The given frame is changed in place and returned, not copied. With a null context, -1
        // sizes stay -1.
        Frame frame = f;

        if (frame == null) {
            frame = new Frame(Constants.DEFAULT_WIDTH, Constants.DEFAULT_HEIGHT);
        } else if (context != null) {
            // Display metrics are fetched at most once, and only when a size needs resolving.
            DisplayMetrics displayMetrics = null;

            if (frame.getHeight() == -1) {
                displayMetrics = context.getResources().getDisplayMetrics();

                // The cast drops any fractional dp.
                frame.setHeight(
                        (int) SDKUtils.convertPixelsToDp(displayMetrics.heightPixels, context)
                );
            }

            if (frame.getWidth() == -1) {
                if (displayMetrics == null) {
                    displayMetrics = context.getResources().getDisplayMetrics();
                }

                frame.setWidth(
                        (int) SDKUtils.convertPixelsToDp(displayMetrics.widthPixels, context)
                );
            }
        }

        return frame;
    }

    /**
     * Merge given Preference and keyword parameters to a new Preference object.
     *
     * @param preference     Main Preference object
     * @param keyword        extra keyword and it will be added to Preference object
     * @param sharedPrefs    shared prefs, not used
     * @param applicationContext context used to read the consent and set the location
     * @return Preference object that its fields updated/added/removed according to the parameters
     */
    static Preference mergePreference(
            Preference preference,
            String keyword,
            AdSharedPreferences sharedPrefs,
            Context applicationContext) {

        // A fresh object, so the caller's Preference is not modified. A null preference yields one
        // with no fields copied.
        Preference retrunPref = new Preference();
        if (preference != null) {

            retrunPref.setContentUrl(preference.getContentUrl());
            retrunPref.setKeyword(preference.getKeyword());

            // Age and gender are copied only when this check returns false.
            if (!UtilsCmp.getDecodeConsentStringTCFOnly(applicationContext)) {
                retrunPref.setAge(preference.getAge());
                retrunPref.setGender(preference.getGender());
            }

            retrunPref.setLanguage(preference.getLanguage());
            retrunPref.setLocation(
                    preference.getLocation(),
                    preference.getConsentFlag(),
                    applicationContext
            );
        }

        // Random keywords go before the existing keyword, and the caller keyword goes last.
        // Example: existing "sports", keyword "news" gives "inall=42;inall_hr=13;sports;news;".
        retrunPref = appendRandomKeywords(retrunPref);

        if (keyword != null && !keyword.isEmpty()) {
            if (retrunPref == null) {
                retrunPref = new Preference();
                retrunPref.setKeyword(keyword.concat(";"));
            } else {
                String mergedKeyword;

                if (retrunPref.getKeyword() == null) {
                    // With no existing keyword, "news" becomes "news;".
                    mergedKeyword = keyword.concat(";");
                } else {
                    mergedKeyword = retrunPref
                            .getKeyword()
                            .concat(";")
                            .concat(keyword)
                            .concat(";");
                }

                retrunPref.setKeyword(mergedKeyword);
            }
        }
        return retrunPref;
    }

    private static Preference appendRandomKeywords(Preference returnPref) {
        boolean isInAll = DependencyProvider.INSTANCE.getDispatcherConfig().isInAll();
        // Keywords are added only when the dispatcher config reports isInAll.
        if (!isInAll) {
            return returnPref;
        }

        String preferenceString = buildRandomKeywords();

        if (returnPref == null) {
            returnPref = new Preference();
            returnPref.setKeyword(preferenceString.concat(";"));
        } else {
            String mergedKeyword;

            // A null keyword gives e.g. "inall=42;inall_hr=13;".
            if (returnPref.getKeyword() == null) {
                mergedKeyword = preferenceString.concat(";");
            } else {
                mergedKeyword = preferenceString
                        .concat(";")
                        .concat(returnPref.getKeyword());
            }

            returnPref.setKeyword(mergedKeyword);
        }

        return returnPref;
    }

    private static String buildRandomKeywords() {
        // nextInt(100) gives 0 to 99, and the hour is UTC 0 to 23, e.g. "inall=7;inall_hr=0". Each
        // call draws anew.
        int randomNumber = new Random().nextInt(100);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        String preferenceString = "";
        preferenceString = preferenceString.concat("inall").concat("=").concat(String.valueOf(randomNumber)).concat(";");
        preferenceString = preferenceString.concat("inall_hr").concat("=").concat(String.valueOf(hours));

        return preferenceString;
    }
}
