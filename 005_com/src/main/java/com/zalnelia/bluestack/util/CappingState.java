package com.zalnelia.bluestack.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingState {

    /**
     * The history strings are debug traces only. toJson omits them, so a state restored from JSON
     * starts them empty.
     */
    String cappingShiftHistory = "";
    String cappingPeriodHistory = "";
    String cappingHistory = "";


    int capping;
    int cappingShift;
    int cappingPeriod;

    long cappingPeriodDelay;
    long cappingPeriodStartDate = 0;

    long lastDailyResetTimeStamp = 0;



    /**
     * Creates a capping configuration which is used to cap the requests
     *
     * @param capping how many requests are capped between two allowed ones (0 disables this capping)
     * @param shift how many calls will be dropped at the beginning s (0 for never shift)
     * @param period how many calls will be made sequentially (0 for no limit)
     * @param periodDelay how long (in sec.) are calls limited after period elapsed?
     *
     */
    public CappingState(int capping, int shift, int period, long periodDelay) {
        // Negative inputs are clamped to 0, which disables the corresponding setting.
        if (capping <= 0) {
            capping = 0;
        }
        this.capping = capping;

        if (shift <= 0) {
            shift = 0;
        }
        this.cappingShift = shift;

        if (period <= 0) {
            period = 0;
        }
        this.cappingPeriod = period;

        if (periodDelay <= 0) {
            periodDelay = 0;
        }
        this.cappingPeriodDelay = periodDelay;
    }


    /**
     * Creates a capping configuration along with the time of its last daily reset
     * @param capping how many requests are capped between two allowed ones (0 disables this capping)
     * @param cappingShift how many calls will be dropped at the beginning s (0 for never shift)
     * @param period how many calls will be made sequentially (0 for no limit)
     * @param pDelay how long (in sec.) are calls limited after period elapsed?
     * @param lastDailyResetTimeStamp time stamp of the last daily reset
     */
    public CappingState(int capping, int cappingShift, int period, long pDelay,
                        long lastDailyResetTimeStamp) {
        this(capping, cappingShift, period, pDelay);
        // A non-positive time stamp is stored as 0, meaning no daily reset has been recorded yet.
        if (lastDailyResetTimeStamp <= 0) {
            lastDailyResetTimeStamp = 0;
        }
        this.lastDailyResetTimeStamp = lastDailyResetTimeStamp;
    }

    /**
     * Restores a capping state from its JSON form
     */
    public CappingState(String json) throws JSONException {
        // Values are taken as stored, without clamping, so a cappingShift of -2 written by
        // CappingManager survives a save and reload. A missing key other than
        // lastDailyResetTimeStamp throws JSONException.
        JSONObject valueMap = new JSONObject(json);
        this.capping = valueMap.getInt("capping");
        this.cappingShift = valueMap.getInt("cappingShift");
        this.cappingPeriod = valueMap.getInt("cappingPeriod");
        this.cappingPeriodDelay = valueMap.getInt("cappingPeriodDelay");
        this.cappingPeriodStartDate = valueMap.getLong("cappingPeriodStartDate");
        // This key is optional, so JSON written without it still loads, with 0 as the value.
        this.lastDailyResetTimeStamp = valueMap.optLong("lastDailyResetTimeStamp", 0);
    }

    void logHistory(String placementId){
        DebugLog.d("CappingTAG",placementId + ": capping And Shift History: " + cappingShiftHistory);
        DebugLog.d("CappingTAG",placementId + ": capping And Period History: " + cappingPeriodHistory);
        DebugLog.d("CappingTAG",placementId + ": capping History: " + cappingHistory);

    }

    public int getCapping() {
        return capping;
    }

    public String toJson() {
        // These key names must match those read by the JSON constructor and compared in
        // CappingManager.loadOrCreateCapping.
        return "{\"capping\":" + capping + ", \"cappingShift\":" + cappingShift + ", \"cappingPeriod\":" + cappingPeriod
               + ", \"cappingPeriodDelay\":" + cappingPeriodDelay + ", \"cappingPeriodStartDate\":" + cappingPeriodStartDate
               + ", \"lastDailyResetTimeStamp\":" + lastDailyResetTimeStamp + '}';
    }
}
