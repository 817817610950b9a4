/*
 * A single shared handler wraps the OM SDK. init creates the partner that both initialisers need,
 * and each initialiser stores a Session that holds only an ad session context. createSession turns
 * that context into a live ad session with its event objects. Every later call goes through
 * withSession, which finds the session by walking view parents and runs one SDK call; withMedia
 * narrows this to sessions that have media events. The partner and the view-to-session map are the
 * only state, and both are read and written under this instance's lock.
 */
package com.zalnelia.bluestack.sdk.perf.viewability;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.madvertise.Omid;
import com.iab.omid.library.madvertise.adsession.AdEvents;
import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.AdSessionConfiguration;
import com.iab.omid.library.madvertise.adsession.AdSessionContext;
import com.iab.omid.library.madvertise.adsession.CreativeType;
import com.iab.omid.library.madvertise.adsession.ImpressionType;
import com.iab.omid.library.madvertise.adsession.Owner;
import com.iab.omid.library.madvertise.adsession.Partner;
import com.iab.omid.library.madvertise.adsession.VerificationScriptResource;
import com.iab.omid.library.madvertise.adsession.media.InteractionType;
import com.iab.omid.library.madvertise.adsession.media.MediaEvents;
import com.iab.omid.library.madvertise.adsession.media.PlayerState;
import com.iab.omid.library.madvertise.adsession.media.Position;
import com.iab.omid.library.madvertise.adsession.media.VastProperties;
import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.renderer.om.OmSessionTracker;
import com.zalnelia.bluestack.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one OM session per ad view, the view being the key of every call. A view is first
 * initialised (initialization for a creative in a web view, initializeWithoutAdResponseFor for one
 * drawn by native views), then createSession, startSessionFor, the signals and stopSessionFor;
 * a later call may also name a view that holds the ad view.
 * Calls for a view without a session do nothing, and an error of the OM SDK is logged, never
 * thrown to the ad.
 */
public class OMHandler implements OmSessionTracker {
    private static final String TAG = "OMHandler";
    /**
     * Created lazily by getInstance under the class lock, which is a different lock from the
     * instance lock the session methods take.
     */
    private static OMHandler instance;

    /**
     * Views are held weakly, so an entry goes away once its view is garbage-collected, even if
     * stopSessionFor is never called for it.
     */
    private final Map<View, Session> sessions = new WeakHashMap<>();
    /**
     * Stays null until an activation succeeds; both initialisers check it, so nothing can be
     * initialised before init.
     */
    private Partner partner;

    /**
     * Its context and creative type are fixed at initialisation, and createSession fills the other
     * three fields; withSession runs calls on a session only once adSession is non-null.
     */
    private static class Session {
        final AdSessionContext context;
        final CreativeType creativeType;
        AdSession adSession;
        AdEvents adEvents;
        MediaEvents mediaEvents;

        Session(AdSessionContext context, CreativeType creativeType) {
            this.context = context;
            this.creativeType = creativeType;
        }
    }

    private interface SessionCall {
        void run(Session session);
    }

    public static synchronized OMHandler getInstance() {
        if (instance == null) {
            instance = new OMHandler();
        }
        return instance;
    }

    /**
     * Activates the OM SDK once; with reactivate true it is activated again.
     */
    public synchronized void init(Context context, boolean reactivate) {
        // Returns at once for a null context, and when a partner exists and reactivate is false;
        // for example, init(ctx, false) called twice activates only once.
        if (context == null || (partner != null && !reactivate)) {
            return;
        }
        try {
            // If activation throws, partner keeps its earlier value, which is null on the first
            // call, so the initialisers keep skipping.
            Omid.activate(context.getApplicationContext());
            partner = Partner.createPartner(Constants.OM_SDK.OMID_PRTNER_NAME, Constants.SDK_VERSION);
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "OM SDK activation failed: " + e.getMessage());
        }
    }

    /**
     * For a creative in a web view, whose page holds the OM script already.
     */
    @Override
    public synchronized void initialization(View view, String customReferenceData) {
        // Any other view type, a native view included, is refused here and needs
        // initializeWithoutAdResponseFor instead.
        if (partner == null || !(view instanceof WebView)) {
            DebugLog.d(TAG, "initialization skipped: OM not active or the view is not a web view");
            return;
        }
        try {
            // The content URL is passed as null. A second call for the same view replaces its
            // entry, including any ad session it held.
            sessions.put(view, new Session(AdSessionContext.createHtmlAdSessionContext(partner, (WebView) view,
                    null, customReferenceData), CreativeType.HTML_DISPLAY));
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "initialization failed: " + e.getMessage());
        }
    }

    /**
     * For a creative drawn by native views. The verification script goes with the vendor key and
     * parameters when both are given, else alone; none is added without a valid URL.
     */
    public synchronized void initializeWithoutAdResponseFor(View view, boolean isVideo, String omScript,
            String vendorKey, String verificationParams, String verificationScriptUrl, String contentUrl,
            boolean isNative) {
        // Unlike initialization, any non-null view is accepted here.
        if (partner == null || view == null) {
            DebugLog.d(TAG, "initializeWithoutAdResponseFor skipped: OM not active or no view");
            return;
        }
        // Holds at most one resource. It stays empty for a missing, empty or malformed URL, and
        // the session is still created, with no verification script.
        List<VerificationScriptResource> resources = new ArrayList<>();
        if (verificationScriptUrl != null && !verificationScriptUrl.isEmpty()) {
            try {
                URL url = new URL(verificationScriptUrl);
                // Parameters are used only when both the vendor key and the params are non-empty;
                // if either is missing, the script is added alone.
                if (vendorKey != null && !vendorKey.isEmpty() && verificationParams != null && !verificationParams.isEmpty()) {
                    resources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            vendorKey, url, verificationParams));
                } else {
                    resources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url));
                }
            } catch (MalformedURLException e) {
                DebugLog.e(TAG, "Invalid verification script url: " + verificationScriptUrl);
            }
        }
        // Video wins over native: isVideo true gives VIDEO whatever isNative is; isVideo false
        // with isNative true gives NATIVE_DISPLAY; both false gives HTML_DISPLAY.
        CreativeType creativeType = isVideo ? CreativeType.VIDEO
                : (isNative ? CreativeType.NATIVE_DISPLAY : CreativeType.HTML_DISPLAY);
        try {
            // A null omScript is passed as an empty string.
            sessions.put(view, new Session(AdSessionContext.createNativeAdSessionContext(partner,
                    omScript != null ? omScript : "", resources, contentUrl, null), creativeType));
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "initializeWithoutAdResponseFor failed: " + e.getMessage());
        }
    }

    /**
     * Impressions are signalled by the SDK; media events too for a video.
     */
    @Override
    public synchronized void createSession(View view) {
        // Looks up the exact key view, not its ancestors as sessionFor does, so this must be given
        // the view that was initialised.
        Session session = view != null ? sessions.get(view) : null;
        // Once a session has been created, a repeated call returns here and keeps the first ad
        // session.
        if (session == null || session.adSession != null) {
            return;
        }
        try {
            boolean video = session.creativeType == CreativeType.VIDEO;
            // Impressions are owned natively and counted from when rendering begins. Media events
            // are owned natively only for video, and the final false leaves verification scripts
            // not isolated.
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    session.creativeType, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE,
                    video ? Owner.NATIVE : Owner.NONE, false);
            AdSession adSession = AdSession.createAdSession(configuration, session.context);
            adSession.registerAdView(view);
            session.adEvents = AdEvents.createAdEvents(adSession);
            if (video) {
                session.mediaEvents = MediaEvents.createMediaEvents(adSession);
            }
            // Assigned last, so if any step above throws, adSession stays null, later signals are
            // skipped, and a new createSession call can try again.
            session.adSession = adSession;
        } catch (RuntimeException e) {
            DebugLog.e(TAG, "createSession failed: " + e.getMessage());
        }
    }

    @Override
    public void startSessionFor(View view) {
        // Called before createSession, this is a logged no-op, because withSession needs an ad
        // session.
        withSession(view, "startSession", session -> session.adSession.start());
    }

    /**
     * Finishes the session and forgets the view.
     */
    @Override
    public synchronized void stopSessionFor(View view) {
        // The ad session is finished first. The entry is then removed by value, because the given
        // view may be a container rather than the key; this removes one matching entry and does
        // nothing when no session was found.
        withSession(view, "stopSession", session -> session.adSession.finish());
        sessions.values().remove(sessionFor(view));
    }

    @Override
    public void signalImpressionFor(View view) {
        withSession(view, "impression", session -> session.adEvents.impressionOccurred());
    }

    @Override
    public void signalAdLoaded(View view) {
        withSession(view, "loaded", session -> session.adEvents.loaded());
    }

    public void signalVideoLoadedFor(View view, boolean autoplay) {
        // Reports the video as non-skippable and standalone, with autoplay as given.
        withSession(view, "videoLoaded", session -> session.adEvents.loaded(
                VastProperties.createVastPropertiesForNonSkippableMedia(autoplay, Position.STANDALONE)));
    }

    public void addObstructionsFor(View view, View obstruction) {
        // The obstruction is reported as friendly, so OM does not count it as hiding the ad view.
        withSession(view, "obstruction", session -> session.adSession.addFriendlyObstruction(obstruction));
    }

    /**
     * The duration comes in milliseconds and goes to OM in seconds.
     */
    public void signalVideoStartFor(View view, float duration, float volume) {
        // For example, a duration of 15000 ms becomes 15.0 s.
        withMedia(view, "videoStart", media -> media.start(duration / 1000f, volume));
    }

    public void signalPlayerStateChange(View view, PlayerState playerState) {
        withMedia(view, "playerState", media -> media.playerStateChange(playerState));
    }

    public void signalAdUserInteraction(View view, InteractionType interactionType) {
        withMedia(view, "userInteraction", media -> media.adUserInteraction(interactionType));
    }

    public void signalVideoFirstQuartileFor(View view) {
        withMedia(view, "firstQuartile", MediaEvents::firstQuartile);
    }

    public void signalVideoMidPointFor(View view) {
        withMedia(view, "midpoint", MediaEvents::midpoint);
    }

    public void signalVideoThirdQuartileFor(View view) {
        withMedia(view, "thirdQuartile", MediaEvents::thirdQuartile);
    }

    public void signalVideoCompleteFor(View view) {
        withMedia(view, "complete", MediaEvents::complete);
    }

    public void signalVideoPauseFor(View view) {
        withMedia(view, "pause", MediaEvents::pause);
    }

    public void signalVideoResumeFor(View view) {
        withMedia(view, "resume", MediaEvents::resume);
    }

    public void signalVideoBufferStartFor(View view) {
        withMedia(view, "bufferStart", MediaEvents::bufferStart);
    }

    public void signalVideoBufferEndFor(View view) {
        withMedia(view, "bufferEnd", MediaEvents::bufferFinish);
    }

    public void signalVideoVolumeChangeFor(View view, float volume) {
        withMedia(view, "volumeChange", media -> media.volumeChange(volume));
    }

    private interface MediaCall {
        void run(MediaEvents mediaEvents);
    }

    /**
     * Sessions that are not video have no media events, so these calls do nothing for them and log
     * nothing.
     */
    private void withMedia(View view, String name, MediaCall call) {
        withSession(view, name, session -> {
            if (session.mediaEvents != null) {
                call.run(session.mediaEvents);
            }
        });
    }

    /**
     * The session of the view, or of the ad view inside it: the creative's container (viewability
     * and close events) stands for the web view that the session measures.
     */
    private Session sessionFor(View view) {
        // For each key, the walk goes from the key view up through its parents and matches when
        // the given view is the key or any ancestor of it; for example, with a web view W inside
        // container C, both W and C find W's session.
        for (Map.Entry<View, Session> entry : sessions.entrySet()) {
            for (View v = entry.getKey(); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == view) {
                    return entry.getValue();
                }
            }
        }
        // The map's iteration order is not defined, so if the given view holds several session
        // views, any one of them may be returned.
        return null;
    }

    /**
     * The name is used only in log messages.
     */
    private synchronized void withSession(View view, String name, SessionCall call) {
        Session session = view != null ? sessionFor(view) : null;
        // Covers three cases: no view given, no session found, and a session not yet created; each
        // is logged at debug level only.
        if (session == null || session.adSession == null) {
            DebugLog.d(TAG, name + ": no OM session for the view");
            return;
        }
        try {
            call.run(session);
        } catch (RuntimeException e) {
            DebugLog.e(TAG, name + " failed: " + e.getMessage());
        }
    }
}
