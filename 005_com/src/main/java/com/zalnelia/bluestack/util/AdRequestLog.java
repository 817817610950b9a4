package com.zalnelia.bluestack.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestLog {

    private static final String TAG = "i";

    private String method;
    private String placementId;
    private String connexion;
    private String currentCapping;
    private String maxCapping;
    private String status;
    private String carrierName;
    private Date startTime;
    private Date endTime;
    private ArrayList stack;
    private Frame frame;
    private Preference preference;
    private String autoDisplay;

    /**
     * Use this constructor to instantiate AdRequest Log
     *
     * @param context        App context
     * @param placementId   Placement Id
     * @param method         Which SDK method is called. Such as createBanner, createInterstitial and etc
     * @param currentCapping Capping status
     * @param maxCapping     Maximum of cap
     * @param preference     user preference parameters
     */
    @SuppressWarnings("WeakerAccess")
    public AdRequestLog(Context context, String placementId, String method, int currentCapping, int maxCapping,
                        Preference preference) {
        this.startTime = new Date();
        this.placementId = placementId;
        this.method = method;
        // The context must be non-null. It is used here and for the telephony lookup.
        this.connexion = SDKUtils.getNetworkClass(context);

        TelephonyManager telephonyManager = (TelephonyManager)context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The carrier name stays null when telephony is unavailable. org.json drops a key put
            // with a null value, so carrier_name is then absent.
            this.carrierName = telephonyManager.getNetworkOperatorName();
        } else {
            DebugLog.w(TAG, "Carrier name reading failed: System did not provide telephony service");
        }

        // The value is logged one above the given value: a maxCapping of 2 is stored as "3".
        this.maxCapping = "" + (maxCapping + 1);
        // Negative counters are logged as "0"; for example, -2 becomes "0".
        if (currentCapping < 0) {
            this.currentCapping = "0";
        } else {
            this.currentCapping = "" + currentCapping;
        }

        this.preference = preference;
        this.stack = new ArrayList();
        // This is the status until setStatus replaces it.
        this.status = "8";
    }

    /**
     * Add an item into the stack of logs
     *
     * @param item AdRequestTiming
     */
    @SuppressWarnings("WeakerAccess")
    public void addStackItem(AdRequestTiming item) {
        this.stack.add(item);
    }

    /**
     * Sets status of the logging
     *
     * @param status Logging status
     */
    public void setStatus(String status) {
        // The end time is stamped only here, so it stays null until a status is set.
        this.endTime = new Date();
        this.status = status;
    }

    /**
     * Returns Json Object of adrequest logging data
     *
     * @param context App context
     * @return Json Object
     */
    public JSONObject toJson(Context context) {
        JSONObject logObject = new JSONObject();
        try {
            // Timestamps use six fractional-second digits and a numeric zone offset.
            logObject.put("start",
                          SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startTime));
            logObject.put("end", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endTime));
            logObject.put("placementId", placementId);
            logObject.put("method", method);
            logObject.put("connexion", connexion);
            logObject.put("carrier_name", carrierName);
            logObject.put("currentCapping", currentCapping);
            logObject.put("maxCapping", maxCapping);
            logObject.put("status", status);

            // The frame is written only for createBanner, and auto-display only for
            // createInterstitial, each only when set.
            if ("createBanner".equals(method) && frame != null) {
                JSONObject frameObj = new JSONObject();
                frameObj.put("w", frame.getWidth());
                frameObj.put("h", frame.getHeight());
                logObject.put("frame", frameObj);
            } else if ("createInterstitial".equals(method)) {
                String tempAutoDisplay = this.autoDisplay;
                if (tempAutoDisplay != null) {
                    logObject.put("autoDisplay", Boolean.valueOf(tempAutoDisplay));
                }
            }

            if (this.preference != null) {
                Preference tempPreference = this.preference;
                logObject.put("preferences", tempPreference.getJson(context));
            } else {
                // When no preference was given, an empty object is written instead of leaving the
                // key out.
                logObject.put("preferences", new JSONObject());
            }

            JSONArray stackArray = new JSONArray();
            // Items must be AdRequestTiming. They are written in the order they were added.
            for (Object anStack : stack) {
                AdRequestTiming adRequestTiming = (AdRequestTiming)anStack;
                stackArray.put(adRequestTiming.toJson());
            }

            logObject.put("stack", stackArray);

            return logObject;
        } catch (JSONException e) {
            // On failure, the object built so far is returned.
            DebugLog.e(TAG, e.toString());
        }

        return logObject;
    }

    /**
     * set width and height
     *
     * @param width  frame width
     * @param height frame height
     */
    public void setFrame(int width, int height) {
        this.frame = new Frame(width, height);
    }

    /**
     * Set auto display
     *
     * @param autoDisplay auto display
     */
    public void setAutoDisplay(boolean autoDisplay) {
        this.autoDisplay = String.valueOf(autoDisplay);
    }
}
