package com.zalnelia.bluestack.util.analytics;

/**
 * One ad server request of a placement's waterfall, as the tracker saw it end.
 */
public final class RequestData {

    private final String placementId;
    private final String adServerName;
    private final int priority;
    private final int status;
    private final long start;
    private final long end;

    /**
     * @param placementId  the placement id
     * @param adServerName the name of the ad server that was asked
     * @param priority     the priority of the ad server in the placement
     * @param status       1 loaded, 2 failed, 3 timed out
     * @param start        start time in milliseconds, or 0 when the start was not seen
     * @param end          end time in milliseconds
     */
    public RequestData(String placementId, String adServerName, int priority, int status, long start, long end) {
        this.placementId = placementId;
        this.adServerName = adServerName;
        this.priority = priority;
        this.status = status;
        this.start = start;
        this.end = end;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdServerName() {
        return adServerName;
    }

    public int getPriority() {
        return priority;
    }

    public int getStatus() {
        return status;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
