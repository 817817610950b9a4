/*
 * Records the timing of one ad request to an ad server. The constructor stores the server and
 * priority and sets the status to "9". setTimeout restarts both timestamps, finish records the new
 * status, end time and duration, and toJson turns everything into one JSON object. For the
 * "madvertise-ssp" server, toJson also attaches a non-empty bidding array, read by reflection from
 * a static field when the adapter class is on the classpath. Until finish runs, duration stays
 * "0".
 */
package com.zalnelia.bluestack.util;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestTiming {
    private static final String TAG = "p";

    private String adServer, status, timeout;
    private String duration = "0";
    private Date startDate, endDate;
    private String priority;

    /**
     * Returns null when the class is absent or its field is missing or not public. It also returns
     * null when the value is not a JSONArray or any other exception is caught and logged.
     * get(null) reads the field statically, so a non-static field also ends up in the catch.
     */
    private JSONArray getBiddingResults() {
        JSONArray biddingResults = null;

        final String cls = "com.zalnelia.bluestack.mediation.BiddingAdapter";
        if (SDKUtils.isClass(cls)) {
            try {
                Class biddingAdapterClass = Class.forName(cls);
                Field biddingAdapterField = biddingAdapterClass.getField("mJsonStackHB");

                biddingResults = (JSONArray) biddingAdapterField.get(null);
            } catch (Exception e) {
                DebugLog.e("Stack", e.getMessage());
            }
        }

        return biddingResults;
    }
    
    public AdRequestTiming(String adServer, String priority){
        this.adServer = adServer;
        this.priority = priority;
        // Status stays "9" until finish supplies another one.
        status = "9";

        startDate = new Date();
        endDate = new Date();
    }
    
    public static AdRequestTiming create(String adServer, String priority) { return new AdRequestTiming(adServer, priority); }
    
    public void setTimeout(String timeout) {
        this.timeout = timeout;

        // Restarting both timestamps here means finish measures from when the timeout was set, not
        // from construction.
        startDate = new Date();
        endDate = new Date();
    }
    
    public void finish(String status) {
        this.status = status;
        endDate = new Date();

        // The helper's result is kept as text, so a value of 1250 becomes "1250".
        duration = ""+SDKUtils.getDateDifferance(startDate, endDate, TimeUnit.MILLISECONDS);
    }
    
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("adserver", adServer);
            jsonObject.put("priority", priority);
            jsonObject.put("timeout", timeout);
            jsonObject.put("start", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", startDate));
            jsonObject.put("end", SDKUtils.getStringTimeStamp("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ", endDate));
            jsonObject.put("duration", duration);
            jsonObject.put("status", status);

            JSONArray biddingResults = getBiddingResults();

            // The null and length checks come first, so a missing bidding array is harmless.
            // adServer must be non-null, because a NullPointerException is not caught by the
            // JSONException handler.
            if (biddingResults != null && biddingResults.length() > 0 && adServer.equals("madvertise-ssp")) {
                jsonObject.put("hb", biddingResults);
            }

        } catch (JSONException e) {
            // On failure, the object is still returned, holding only the fields put before the
            // exception.
            DebugLog.e(TAG, e.toString());
        }
        
        return jsonObject;
    }
}
