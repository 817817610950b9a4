/*
 * Parses a VAST Creatives element into what a player needs: media files, duration, skip offset,
 * tracking and click URLs of one Linear creative, plus the companions of every creative. The
 * constructor walks the Creative children once, keeping the first Linear it meets and collecting
 * companions along the way; parseLinear then fills the Linear fields, sending progress events
 * through addProgress. parseTime turns "HH:MM:SS(.mmm)" text into milliseconds for the duration,
 * progress offsets and skip offset. getSkipDelay works out the skip offset only when asked,
 * because a percentage needs the parsed duration. The getters hand out the fields' own lists, not
 * copies.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.text.TextUtils;

import com.zalnelia.bluestack.renderer.vast.config.AbsoluteProgress;
import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.FractionalProgress;
import com.zalnelia.bluestack.renderer.vast.config.MediaFile;
import com.zalnelia.bluestack.renderer.vast.config.VastResource;
import com.zalnelia.bluestack.renderer.vast.config.VastTracker;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An ad's Creatives element: the first Linear creative (media files, duration, skip offset,
 * tracking events, video clicks) and the companions of all creatives.
 */
public class Creatives extends VastElement {
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    /**
     * Linear tracking events grouped by event name; each list is created on first use through
     * getTrackers.
     */
    private final Map<String, List<VastTracker>> trackers = new HashMap<>();
    private final List<AbsoluteProgress> absoluteProgressTrackers = new ArrayList<>();
    private final List<FractionalProgress> fractionalProgressTrackers = new ArrayList<>();
    private final List<VastTracker> clickTrackers = new ArrayList<>();
    private final List<CompanionAdConfiguration> companions = new ArrayList<>();
    private String clickThrough;
    /**
     * Duration in milliseconds, or null when the Duration element is missing or parseTime cannot
     * read it.
     */
    private Integer duration;
    /**
     * Raw skipoffset attribute, kept as text because a percentage can only be resolved against the
     * duration in getSkipDelay.
     */
    private String skipOffset;

    public Creatives(Node creativesNode) {
        super(creativesNode);
        Node linear = null;
        // Only the first Creative holding a Linear supplies the Linear data; companions are
        // gathered from all creatives, in document order.
        for (Node creative : getMatchingChildNodes(this.node, "Creative")) {
            if (linear == null) {
                linear = getFirstMatchingChildNode(creative, "Linear");
            }
            // A creative without CompanionAds gives a null node, and getMatchingChildNodes returns
            // an empty list for null, so nothing is added.
            for (Node companion : getMatchingChildNodes(getFirstMatchingChildNode(creative, "CompanionAds"), "Companion")) {
                companions.add(parseCompanion(companion));
            }
        }
        // Without any Linear the lists stay empty and duration, skipOffset and clickThrough stay
        // null.
        if (linear != null) {
            parseLinear(linear);
        }
    }

    private void parseLinear(Node linear) {
        duration = parseTime(getNodeValue(getFirstMatchingChildNode(linear, "Duration")));
        skipOffset = getAttributeValue(linear, "skipoffset");
        // MediaFile elements whose text is blank are skipped, since getNodeValue returns null for
        // them.
        for (Node mediaFile : getMatchingChildNodes(getFirstMatchingChildNode(linear, "MediaFiles"), "MediaFile")) {
            if (getNodeValue(mediaFile) != null) {
                mediaFiles.add(new MediaFile(mediaFile));
            }
        }
        for (Node tracking : getMatchingChildNodes(getFirstMatchingChildNode(linear, "TrackingEvents"), "Tracking")) {
            String url = getNodeValue(tracking);
            String event = getAttributeValue(tracking, "event");
            // A tracker needs both a URL and an event name; either missing drops that Tracking
            // element.
            if (TextUtils.isEmpty(url) || event == null) {
                continue;
            }
            // Progress events go to the offset lists; any other event appends to its name's list,
            // so repeated events keep every URL.
            if ("progress".equals(event)) {
                addProgress(url, getAttributeValue(tracking, "offset"));
            } else {
                getTrackers(event).add(new VastTracker(event, url));
            }
        }
        Node videoClicks = getFirstMatchingChildNode(linear, "VideoClicks");
        // A missing VideoClicks gives null here, which makes clickThrough null and the loop below
        // empty.
        clickThrough = getNodeValue(getFirstMatchingChildNode(videoClicks, "ClickThrough"));
        for (Node clickTracking : getMatchingChildNodes(videoClicks, "ClickTracking")) {
            String url = getNodeValue(clickTracking);
            if (!TextUtils.isEmpty(url)) {
                clickTrackers.add(new VastTracker(url));
            }
        }
    }

    private void addProgress(String url, String offset) {
        if (offset == null) {
            return;
        }
        offset = offset.trim();
        // A percentage becomes a fraction: "25%" gives 0.25f. Unparseable numbers are dropped in
        // the catch.
        if (offset.endsWith("%")) {
            try {
                fractionalProgressTrackers.add(new FractionalProgress(url, Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100f));
            } catch (NumberFormatException e) {
                // an unreadable offset adds no tracker
            }
        } else {
            // A clock offset goes through parseTime: "00:00:05" gives 5000 ms; unreadable text
            // gives null and no tracker.
            Integer ms = parseTime(offset);
            if (ms != null) {
                absoluteProgressTrackers.add(new AbsoluteProgress(url, ms));
            }
        }
    }

    private CompanionAdConfiguration parseCompanion(Node companion) {
        // A missing or non-numeric width or height becomes 0.
        int width = intOrZero(getIntAttribute(companion, "width"));
        int height = intOrZero(getIntAttribute(companion, "height"));
        VastResource resource = null;
        Node staticResource = getFirstMatchingChildNode(companion, "StaticResource");
        String creativeType = getAttributeValue(staticResource, "creativeType");
        String url = getNodeValue(staticResource);
        if (url != null) {
            // The type is IMAGE only when creativeType starts with "image/", in any case;
            // otherwise the resource carries a null type.
            VastResource.Type type = creativeType != null && creativeType.toLowerCase(Locale.US).startsWith("image/")
                    ? VastResource.Type.IMAGE : null;
            resource = new VastResource(url, VastResource.Kind.STATIC_RESOURCE, type, width, height);
        }
        List<VastTracker> companionClickTrackers = new ArrayList<>();
        for (Node clickTracking : getMatchingChildNodes(companion, "CompanionClickTracking")) {
            String value = getNodeValue(clickTracking);
            if (value != null) {
                companionClickTrackers.add(new VastTracker(value));
            }
        }
        List<VastTracker> creativeViewTrackers = new ArrayList<>();
        for (Node tracking : getMatchingChildNodes(getFirstMatchingChildNode(companion, "TrackingEvents"), "Tracking")) {
            String value = getNodeValue(tracking);
            // Only creativeView events of the companion are kept; other companion tracking events
            // are ignored.
            if (value != null && "creativeView".equals(getAttributeValue(tracking, "event"))) {
                creativeViewTrackers.add(new VastTracker("creativeView", value));
            }
        }
        return new CompanionAdConfiguration(width, height, resource,
                getNodeValue(getFirstMatchingChildNode(companion, "CompanionClickThrough")),
                companionClickTrackers, creativeViewTrackers);
    }

    private static int intOrZero(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in ms, or null when it cannot be read.
     */
    static Integer parseTime(String time) {
        if (time == null) {
            return null;
        }
        // Exactly three colon-separated parts are required, so "90" or "01:30" return null.
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            double seconds = Double.parseDouble(parts[2]);
            // Hours and minutes must be whole numbers, seconds may have a fraction: "00:01:30.5"
            // gives (0*60+1)*60+30.5 = 90.5 s, rounded to 90500 ms.
            return (int) Math.round(((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + seconds) * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The trackers of a Linear tracking event (e.g. "start", "complete"), created empty when absent.
     */
    public List<VastTracker> getTrackers(String event) {
        // An unknown event gets a new empty list stored in the map, so anything a caller adds to
        // it is kept.
        List<VastTracker> list = trackers.get(event);
        if (list == null) {
            list = new ArrayList<>();
            trackers.put(event, list);
        }
        return list;
    }

    /**
     * The skip offset in ms: a time, or a percentage of the duration; null when absent or unreadable.
     */
    public Integer getSkipDelay() {
        if (skipOffset == null) {
            return null;
        }
        String offset = skipOffset.trim();
        // A percentage scales the duration: 10% of 30000 ms gives 3000 ms; with no duration the
        // result is null.
        if (offset.endsWith("%")) {
            try {
                return duration == null ? null
                        : Math.round(duration * Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100f);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Any other text is read as a clock time by parseTime.
        return parseTime(offset);
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<AbsoluteProgress> getAbsoluteProgressTrackers() {
        return absoluteProgressTrackers;
    }

    public List<FractionalProgress> getFractionalProgressTrackers() {
        return fractionalProgressTrackers;
    }

    public List<VastTracker> getClickTrackers() {
        return clickTrackers;
    }

    public List<CompanionAdConfiguration> getCompanions() {
        return companions;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public Integer getDuration() {
        return duration;
    }
}
