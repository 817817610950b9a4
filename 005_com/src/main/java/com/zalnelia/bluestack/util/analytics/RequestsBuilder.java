package com.zalnelia.bluestack.util.analytics;

import com.zalnelia.bluestack.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON array of tracked requests that is stored in the shared preferences and sent to
 * the ad request URL.
 */
public final class RequestsBuilder {

    private static final String TAG = "RequestsBuilder";

    private RequestsBuilder() {
    }

    /**
     * Appends the request to the stored ones.
     *
     * @param storedRequests the stored JSON array, or "" when none is stored
     * @param requestData    the request to add
     * @return the JSON array with the request added. Stored text that does not parse is replaced.
     */
    public static String buildRequests(String storedRequests, RequestData requestData) {
        JSONArray requests = new JSONArray();
        if (storedRequests != null && !storedRequests.isEmpty()) {
            try {
                requests = new JSONArray(storedRequests);
            } catch (JSONException e) {
                DebugLog.e(TAG, "Stored requests are not a JSON array, dropping them: " + e.getMessage());
            }
        }
        try {
            JSONObject request = new JSONObject();
            request.put("placementId", requestData.getPlacementId());
            request.put("adServer", requestData.getAdServerName());
            request.put("priority", requestData.getPriority());
            request.put("status", requestData.getStatus());
            if (requestData.getStart() > 0) {
                request.put("start", requestData.getStart());
                request.put("duration", requestData.getEnd() - requestData.getStart());
            }
            request.put("end", requestData.getEnd());
            requests.put(request);
        } catch (JSONException e) {
            DebugLog.e(TAG, "Could not add the request: " + e.getMessage());
        }
        return requests.toString();
    }
}
