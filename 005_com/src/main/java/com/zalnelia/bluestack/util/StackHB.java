package com.zalnelia.bluestack.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug record of one header bidder's turn: when it was asked, with which timeout, and how it
 * ended ("1" answered, "2" failed, "3" timed out, as the bidders pass it).
 */
public class StackHB {

    private final String name;
    private long start;
    private long end;
    private String timeout;
    private String status;

    public StackHB(String name) {
        this.name = name;
    }

    public void onStart(String timeout) {
        this.timeout = timeout;
        this.start = System.currentTimeMillis();
    }

    public void onEnd(String status) {
        this.status = status;
        this.end = System.currentTimeMillis();
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("timeout", timeout);
            json.put("status", status);
            json.put("duration", end - start);
        } catch (JSONException e) {
            DebugLog.e("StackHB", e.getMessage());
        }
        return json;
    }
}
