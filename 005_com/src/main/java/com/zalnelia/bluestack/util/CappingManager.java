/*
 * Decides, per placement id, whether an ad request is capped, using a pair of capping states: the
 * first holds the configured limits, the second holds the counters that each check uses up. Pairs
 * are cached in memory and saved through a CappingStorage, with the status under the current key
 * and the settings under the last key, so a later load can tell whether the configuration changed
 * and start over. checkCapping is the main entry point: it runs the shift/capping count, then the
 * period/delay window, records the outcome and saves both states. With daily reset enabled, the
 * counters restart on the first check of each local calendar day.
 */
package com.zalnelia.bluestack.util;

import androidx.core.util.Pair;

import com.zalnelia.bluestack.internal.config.Placement;
import com.zalnelia.bluestack.util.time.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingManager {

    private static final String TAG = "CappingManagerTAG";
    private static CappingManager instance;
    /**
     * Maps placement id to a Pair of (settings, status) CappingState; filled by
     * loadOrCreateCapping and checkCapping.
     */
    private Map cache;
    private CappingStorage storage;

    private CappingManager(CappingStorage storage) {
        this.cache = new HashMap();
        this.storage = storage;
    }

    /**
     * Lazily creates one shared instance; the storage passed on the first call is the one kept,
     * and later arguments are ignored.
     */
    public static CappingManager getInstance(CappingStorage storage) {
        if (null == instance) {
            instance = new CappingManager(storage);
        }
        return instance;
    }

    /**
     * Returns the cached pair, loading it when absent and rebuilding it from scratch when the
     * cached settings' capping, shift or period differ from the given ones; a change in delay
     * alone does not rebuild it.
     */
    private Pair getOrCreateCapping(String placementId, int capping, int cappingShift, int cappingPeroid, int
            cappingDelay, boolean updatePlacementFlag) {
        Pair cappingPair = (Pair)this.cache.get(placementId);
        if (cappingPair == null) {
            cappingPair = this.loadOrCreateCapping(placementId, capping, cappingShift, cappingPeroid, cappingDelay, false);
        } else if (cappingPair != null && cappingPair.first != null && (((CappingState)cappingPair.first).capping != capping
                   || ((CappingState)cappingPair.first).cappingShift != cappingShift || ((CappingState)cappingPair.first).cappingPeriod != cappingPeroid)) {
            cappingPair = this.loadOrCreateCapping(placementId, capping, cappingShift, cappingPeroid, cappingDelay, true);
        }

        // With daily reset, a status last reset on another local day is replaced by fresh counters
        // stamped now. A newly created status has a zero stamp, so the first check after creation
        // resets it once. The replacement is not cached here; checkCapping stores it.
        long timeStamp = TimeUtils.getCurrentTimeMillis();
        if (updatePlacementFlag && isDifferentDay(timeStamp, ((CappingState)cappingPair.second).lastDailyResetTimeStamp)) {
            // Without settings there is nothing to rebuild the status from, so the pair is
            // returned as is.
            if (cappingPair.first == null) {
                return cappingPair;
            }

            cappingPair = Pair.create((CappingState)cappingPair.first, new CappingState(((CappingState)cappingPair.first).capping,
                                      ((CappingState)cappingPair.first).cappingShift, ((CappingState)cappingPair.first).cappingPeriod,
                                      ((CappingState)cappingPair.first).cappingPeriodDelay, timeStamp));
        }

        return cappingPair;
    }

    /**
     * Unless forced, reuses the saved status, but swaps it for a fresh pair when the settings
     * saved with it differ in capping, shift or period; any failure while reading those saved
     * settings keeps the loaded status. The result is always cached.
     */
    private Pair loadOrCreateCapping(String placementId, int capping, int cappingShift, int cappingPeriod,
                                     int cappingDelay, boolean forced) {
        Pair cappingPair;
        if (!forced) {
            cappingPair = this.loadSavedCapping(placementId, capping, cappingShift, cappingPeriod, cappingDelay);
            if (cappingPair != null) {
                String savedCapLastAdUnit = this.storage.getCurrentCappingLast(placementId);

                try {
                    JSONObject jsonObject = new JSONObject(savedCapLastAdUnit);
                    // settings changed since the capping was saved
                    if (cappingPair.first != null &&
                            (Integer.parseInt(jsonObject.getString("capping")) != ((CappingState)cappingPair.first).capping ||
                             Integer.parseInt(jsonObject.getString("cappingShift")) != ((CappingState)cappingPair.first).cappingShift ||
                            Integer.parseInt(jsonObject.getString("cappingPeriod")) != ((CappingState)cappingPair.first).cappingPeriod)) {
                        cappingPair = this.createCapping(capping, cappingShift, cappingPeriod, cappingDelay);
                    }
                } catch (Exception e) {
                }
            } else {
                cappingPair = this.createCapping(capping, cappingShift, cappingPeriod, cappingDelay);
            }
        } else {
            cappingPair = this.createCapping(capping, cappingShift, cappingPeriod, cappingDelay);
        }

        this.cache.put(placementId, cappingPair);
        return cappingPair;
    }

    /**
     * Settings and status start as two distinct but equal objects, because checks change only the
     * status; CappingState clamps negative inputs to 0.
     */
    private Pair createCapping(int capping, int cappingShift, int cappingPeriod, int cappingDelay) {
        DebugLog.d(TAG, "No capping in cache, creating capping.");
        CappingState cappingSettings = new CappingState(capping, cappingShift, cappingPeriod, (long)cappingDelay);
        CappingState cappingStatus = new CappingState(capping, cappingShift, cappingPeriod, (long)cappingDelay);
        Pair cappingPair = new Pair(cappingSettings, cappingStatus);
        return cappingPair;
    }

    /**
     * Settings come from the arguments and the status from storage; returns null on missing or
     * unparsable data, which makes the caller create a fresh pair.
     */
    private Pair loadSavedCapping(String placementId, int capping, int cappingShift, int cappingPeriod, int cappingDelay) {
        String savedCap = this.storage.getCurrentCapping(placementId);
        if (savedCap != null) {
            try {
                CappingState cappingSettings = new CappingState(capping, cappingShift, cappingPeriod, cappingDelay);
                CappingState cappingStatus = new CappingState(savedCap);
                Pair cappingPair = new Pair(cappingSettings, cappingStatus);
                return cappingPair;
            } catch (JSONException e) {
                DebugLog.d(TAG, "An error occurred while parsing saved capping: " + e.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * Calendar fields 1 and 6 are YEAR and DAY_OF_YEAR, compared in the default time zone, so the
     * day boundary is local midnight.
     */
    private static boolean isDifferentDay(long timestamp1, long timestamp2) {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal1 = Calendar.getInstance(tz);
        cal1.setTimeInMillis(timestamp1);
        Calendar cal2 = Calendar.getInstance(tz);
        cal2.setTimeInMillis(timestamp2);
        return cal1.get(1) != cal2.get(1) || cal1.get(6) != cal2.get(6);
    }

    /**
     * Returns the status counters without the settings-change or daily-reset checks that
     * getCappingPair applies; placement is read only on a cache miss.
     */
    public CappingState getCapping(String placementId, Placement placement) {
        Pair cappingPair = (Pair)this.cache.get(placementId);
        if (cappingPair != null) {
            return (CappingState)cappingPair.second;
        } else {
            cappingPair = this.loadOrCreateCapping(placementId, placement.getCapping(), placement.getCappingShift(),
                                                   placement.getCappingPeriod(), placement.getCappingPeriodDelay(),
                                                   false);
            return (CappingState)cappingPair.second;
        }
    }

    /**
     * Returns true when the request must be blocked. Both checks always run, so a request blocked
     * by the shift still uses up a period slot. Saving the settings as the last applied ones lets
     * a later load detect a configuration change.
     */
    public boolean checkCapping(String placementId, Placement placement) {
        DebugLog.d(TAG, "checking capping on placement: " + placementId);
        Pair cappingPair = this.getCappingPair(placementId, placement);
        CappingState cappingSettings = (CappingState)cappingPair.first;
        CappingState cappingStatus = (CappingState)cappingPair.second;

        if (cappingPair.first != null) {
            DebugLog.d(TAG, "checking settings: " + ((CappingState)cappingPair.first).toJson());
        }

        if (cappingPair.second != null) {
            DebugLog.d(TAG, "checking status: " + ((CappingState)cappingPair.second).toJson());
        }

        boolean shiftAllows = this.passesShift(cappingSettings, cappingStatus);
        // The histories live only in memory; toJson does not include them, so they start empty
        // after a reload.
        cappingStatus.cappingShiftHistory += shiftAllows ? "_Y_" : "_N_";

        boolean periodAllows = this.passesPeriod(cappingSettings, cappingStatus);
        cappingStatus.cappingPeriodHistory += periodAllows ? "_Y_" : "_N_";

        // Failing either check caps the request.
        boolean isCapped = !shiftAllows || !periodAllows;

        cappingStatus.cappingHistory += isCapped ? "_N_" : "_Y_";

        this.cache.put(placementId, new Pair((CappingState)cappingPair.first, cappingStatus));
        storage.setCurrentCapping(placementId, cappingStatus.toJson());
        storage.setCurrentCappingLast(placementId, cappingSettings.toJson());
        cappingStatus.logHistory(placementId);
        return isCapped;
    }

    /**
     * The daily reset applies only when the placement enables it.
     */
    public Pair getCappingPair(String placementId, Placement placement) {
        return this.getOrCreateCapping(placementId, placement.getCapping(), placement.getCappingShift(),
                                       placement.getCappingPeriod(), placement.getCappingPeriodDelay(),
                                       placement.getDailyResetEnabled());
    }

    /**
     * Capping 0 in the settings turns this check off. Otherwise the status shift denies calls
     * until it reaches 0; the next call passes and sets the shift to -2, after which each pass
     * lets one call through and then denies the next capping calls. Example with capping 2 and
     * shift 1: deny, allow, deny, deny, allow, deny, deny, allow.
     */
    private boolean passesShift(CappingState cappingSettings, CappingState capStatus) {
        boolean allowed = true;
        if (cappingSettings.capping != 0) {
            if (capStatus.cappingShift != 0 && capStatus.cappingShift != -1) {
                if (capStatus.cappingShift > 0) {
                    capStatus.cappingShift--;
                    DebugLog.d(TAG, "isCapAndShift: capping is shifted. remaining shifts: " + capStatus.cappingShift);
                    allowed = false;
                } else if (capStatus.capping != 0) {
                    capStatus.capping--;
                    DebugLog.d(TAG, "isCapAndShift: request is capped, remaining capped requests: " + capStatus.capping);
                    allowed = false;
                } else {
                    capStatus.capping = cappingSettings.capping;
                    allowed = true;
                    DebugLog.d(TAG, "isCapAndShift: request is not capped, max capping: " + cappingSettings.capping);
                }
            } else {
                // Marks the initial shift as used up and refills the capping counter.
                capStatus.cappingShift = -2;
                capStatus.capping = cappingSettings.capping;
                allowed = true;
                DebugLog.d(TAG, "isCapAndShift: request is not capped, max capping: " + cappingSettings.capping);
            }
        }

        return allowed;
    }

    /**
     * Period 0 in the settings turns this check off. The status counter allows that many calls in
     * a row; the last of them stamps the start of the delay, during which calls are denied until
     * cappingPeriodDelay seconds have passed. Example with period 3 and delay 60: three calls
     * pass, calls within 60 s are denied, and the first later call refills the counter to 3, is
     * counted and passes.
     */
    private boolean passesPeriod(CappingState cappingSettings, CappingState capStatus) {
        if (cappingSettings.cappingPeriod == 0) {
            return true;
        } else if (capStatus.cappingPeriod > 0) {
            --capStatus.cappingPeriod;
            DebugLog.d(TAG, "capAndPeriod: remaining capping period: " + capStatus.cappingPeriod);
            if (capStatus.cappingPeriod == 0) {
                capStatus.cappingPeriodStartDate = TimeUtils.getCurrentTimeMillis();
                DebugLog.d(TAG, "started capping period delay.");
            }

            return true;
        } else {
            // Elapsed whole seconds; the start time is saved with the status, so the delay still
            // holds after a reload.
            long timeSpent = (TimeUtils.getCurrentTimeMillis() - capStatus.cappingPeriodStartDate) / 1000L;
            if (timeSpent >= capStatus.cappingPeriodDelay) {
                DebugLog.d(TAG, "isCapAndPeriod: time spent since capping started is: " + timeSpent + ". Resetting capping.");
                capStatus.cappingPeriod = cappingSettings.cappingPeriod;
                // The recursion stops after one step, because the refilled counter is positive
                // whenever the settings period is not 0.
                return this.passesPeriod(cappingSettings, capStatus);
            } else {
                DebugLog.d(TAG, "isCapAndPeriod: time spent since capping started is: " + timeSpent + ". Capping still enabled.");
                return false;
            }
        }
    }
}
