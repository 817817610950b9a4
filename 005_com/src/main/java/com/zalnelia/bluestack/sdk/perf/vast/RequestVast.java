/*
 * Resolves a VAST tag into a VastConfiguration. It fetches or takes the document, parses it, and
 * recurses through load() and parse() for each wrapper until an inline ad is reached. One
 * VastConfiguration is threaded through the whole chain. Each document appends its error,
 * impression and event trackers, so the inline result carries those of every wrapper, and a
 * failure at any depth reports the error URLs gathered up to that point. The context and user
 * agent copied from the builder serve both the HTTP requests and the error reporting.
 */
package com.zalnelia.bluestack.sdk.perf.vast;

import android.content.Context;

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastTracker;
import com.zalnelia.bluestack.renderer.vast.errors.VastErrorCode;
import com.zalnelia.bluestack.renderer.vast.services.VastEventService;
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder;
import com.zalnelia.bluestack.sdk.perf.vast.util.AdEntry;
import com.zalnelia.bluestack.sdk.perf.vast.util.Creatives;
import com.zalnelia.bluestack.sdk.perf.vast.util.InlineAd;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastAd;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastParser;
import com.zalnelia.bluestack.sdk.perf.vast.util.WrapperAd;
import com.zalnelia.bluestack.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads a VAST document (from a URL or given content), follows its wrappers to the inline ad and
 * builds the VastConfiguration. On failure the error URLs gathered so far are requested with the
 * VAST error code, and null is returned.
 */
public class RequestVast {
    private static final String TAG = "RequestVast";
    /** Wrappers followed at most before the chain counts as too deep. */
    private static final int MAX_WRAPPER_DEPTH = 5;

    private Context context;
    /**
     * Sent as the User-Agent header of each VAST request and passed along with reported errors.
     */
    private String userAgent;

    public VastConfiguration sendRequest(String url, RequestBuilder builder) {
        readBuilder(builder);
        return load(url, new VastConfiguration(), 0);
    }

    public VastConfiguration parse(String content, RequestBuilder builder) {
        readBuilder(builder);
        return parse(content, new VastConfiguration(), 0);
    }

    private void readBuilder(RequestBuilder builder) {
        // A null builder keeps whatever context and user agent an earlier call on this instance
        // set, or null on a fresh instance.
        if (builder != null) {
            context = builder.getContext();
            userAgent = builder.getUserAgent();
        }
    }

    /**
     * Every IOException from the fetch is reported as WRAPPER_TIMEOUT, including a bad URL, a
     * timeout or an HTTP status of 400 or more.
     */
    private VastConfiguration load(String url, VastConfiguration config, int depth) {
        String content;
        try {
            content = httpGet(url);
        } catch (IOException e) {
            DebugLog.e(TAG, "VAST request failed: " + e.getMessage());
            // only a wrapper's target can fail this way after error URLs were gathered
            reportError(config.getErrorTrackers(), VastErrorCode.WRAPPER_TIMEOUT);
            return null;
        }
        return parse(content, config, depth);
    }

    private VastConfiguration parse(String content, VastConfiguration config, int depth) {
        if (content == null || content.trim().isEmpty()) {
            // an empty answer counts as a VAST without ads
            reportError(config.getErrorTrackers(), VastErrorCode.NO_ADS_VAST_RESPONSE);
            return null;
        }
        VastParser parser = new VastParser();
        try {
            parser.parse(content);
        } catch (Exception e) {
            DebugLog.e(TAG, "VAST parsing failed: " + e.getMessage());
            reportError(config.getErrorTrackers(), VastErrorCode.XML_PARSING_ERROR);
            return null;
        }

        VastAd ad = null;
        // Takes the first entry that is standalone and holds an inline or wrapper ad. Within that
        // entry an inline ad wins over a wrapper, and entries that are not standalone are skipped
        // even when they come first.
        for (Object o : parser.getAds()) {
            AdEntry entry = (AdEntry) o;
            if (entry.isStandalone() && (entry.hasInLine() || entry.hasWrapper())) {
                ad = entry.hasInLine() ? entry.getInLine() : entry.getWrapper();
                break;
            }
        }
        if (ad == null) {
            // a document without ads may name its error URL at the root
            if (parser.error != null) {
                config.getErrorTrackers().add(new VastTracker(parser.error));
            }
            reportError(config.getErrorTrackers(), VastErrorCode.NO_ADS_VAST_RESPONSE);
            return null;
        }

        // Appended before the wrapper and media checks below, so a failure further on already
        // reports this document's own error URLs.
        addAll(config.getErrorTrackers(), ad.getErrors());
        addAll(config.getImpressionTrackers(), ad.getImpressions());
        // Only the first verification of the outermost document that has any is kept; deeper
        // documents do not replace it.
        if (config.getAdvertiseVerification() == null && !ad.getVerifications().isEmpty()) {
            config.setAdvertiseVerification((com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification) ad.getVerifications().get(0));
        }
        addCreatives(config, ad.getCreatives());

        if (ad instanceof WrapperAd) {
            String next = ((WrapperAd) ad).getAdTagUri();
            // depth is 0 for the first document and grows by one for each wrapper followed. For
            // example, wrappers at depths 0 to 4 lead to a document at depth 5; if that one is a
            // wrapper too, 5 + 1 > 5 and the chain ends with WRAPPER_LIMIT_REACHED. So at most
            // five wrappers are followed.
            if (depth + 1 > MAX_WRAPPER_DEPTH) {
                reportError(config.getErrorTrackers(), VastErrorCode.WRAPPER_LIMIT_REACHED);
                return null;
            }
            if (next == null) {
                reportError(config.getErrorTrackers(), VastErrorCode.NO_ADS_VAST_RESPONSE);
                return null;
            }
            return load(next, config, depth + 1);
        }

        // Media file, duration, skip delay and click-through come from the inline document alone,
        // and the first listed media file is taken as it is.
        Creatives creatives = ad.getCreatives();
        if (creatives.getMediaFiles().isEmpty()) {
            reportError(config.getErrorTrackers(), VastErrorCode.NO_SUPPORTED_MEDIA_FILE);
            return null;
        }
        config.setMediaFile(creatives.getMediaFiles().get(0));
        config.setDuration(creatives.getDuration());
        config.setSkipDelay(creatives.getSkipDelay());
        config.setClickThroughUrl(creatives.getClickThrough());
        return config;
    }

    /**
     * Appends the trackers of one document (wrapper or inline) to the configuration. Companions
     * come from the innermost document that has them: portrait when taller than wide, else
     * landscape.
     */
    private void addCreatives(VastConfiguration config, Creatives creatives) {
        // Lists are appended, never replaced, so for example the start list holds the start URLs
        // of every document in the chain. close and closeLinear feed one list.
        config.getStartTrackers().addAll(creatives.getTrackers("start"));
        config.getFirstQuartileTrackers().addAll(creatives.getTrackers("firstQuartile"));
        config.getMiddlePointTrackers().addAll(creatives.getTrackers("midpoint"));
        config.getThirdQuartileTrackers().addAll(creatives.getTrackers("thirdQuartile"));
        config.getCompleteTrackers().addAll(creatives.getTrackers("complete"));
        config.getMuteTrackers().addAll(creatives.getTrackers("mute"));
        config.getUnMuteTrackers().addAll(creatives.getTrackers("unmute"));
        config.getPauseTrackers().addAll(creatives.getTrackers("pause"));
        config.getResumeTrackers().addAll(creatives.getTrackers("resume"));
        config.getRewindTrackers().addAll(creatives.getTrackers("rewind"));
        config.getSkipTrackers().addAll(creatives.getTrackers("skip"));
        config.getCloseTrackers().addAll(creatives.getTrackers("close"));
        config.getCloseTrackers().addAll(creatives.getTrackers("closeLinear"));
        config.getAbsoluteProgressTrackers().addAll(creatives.getAbsoluteProgressTrackers());
        config.getFractionTrackers().addAll(creatives.getFractionalProgressTrackers());
        config.getClickTrackers().addAll(creatives.getClickTrackers());
        List<CompanionAdConfiguration> companions = creatives.getCompanions();
        // Both companions are reset whenever this document has any, so a deeper document's
        // companions replace an outer one's even if one orientation is then left empty. For
        // example, 320x480 is taller than wide and becomes portrait, while 300x250 and a square
        // 250x250 both go to landscape, where only the first is kept.
        if (!companions.isEmpty()) {
            config.setPortraitCompanionAd(null);
            config.setLandscapeCompanionAd(null);
            for (CompanionAdConfiguration companion : companions) {
                if (companion.getHeight() > companion.getWidth()) {
                    if (config.getPortraitCompanionAd() == null) {
                        config.setPortraitCompanionAd(companion);
                    }
                } else if (config.getLandscapeCompanionAd() == null) {
                    config.setLandscapeCompanionAd(companion);
                }
            }
        }
    }

    /**
     * The source is the parser's untyped list; each element is cast to VastTracker.
     */
    private static void addAll(List<VastTracker> target, List source) {
        for (Object tracker : source) {
            target.add((VastTracker) tracker);
        }
    }

    /**
     * Hands the gathered error trackers and the code to VastEventService, together with the stored
     * context and user agent.
     */
    private void reportError(List<VastTracker> errorTrackers, VastErrorCode code) {
        VastEventService.getInstance().trackEvents(errorTrackers, code, 0, null, context, userAgent);
    }

    private String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Five seconds each for connecting and reading; a timeout throws an IOException
            // subclass, which load() reports.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            // A status of 400 or more becomes an IOException, so load() reports it like a network
            // failure.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // The whole body is buffered in reads of up to 8192 bytes and decoded as UTF-8,
            // whatever charset the server declares.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the thrown status error.
            connection.disconnect();
        }
    }
}
