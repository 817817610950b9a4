// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
// A session records what it is told (started, events, finished) so that a test can read it back.
package com.iab.omid.library.madvertise.adsession;

import android.view.View;

import com.iab.omid.library.madvertise.Omid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSession {

    private static final List<AdSession> CREATED = new ArrayList<>();

    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final List<String> events = new ArrayList<>();
    private final List<View> friendlyObstructions = new ArrayList<>();
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context must be given");
        }
        AdSession session = new AdSession(configuration, context);
        synchronized (CREATED) {
            CREATED.add(session);
        }
        return session;
    }

    /** The sessions created so far, oldest first. */
    public static List<AdSession> getCreatedSessions() {
        synchronized (CREATED) {
            return new ArrayList<>(CREATED);
        }
    }

    public void registerAdView(View adView) {
        if (!finished) {
            this.adView = adView;
        }
    }

    public void addFriendlyObstruction(View view) {
        if (!finished && view != null && !friendlyObstructions.contains(view)) {
            friendlyObstructions.add(view);
        }
    }

    /** A second start, or a start after finish, does nothing. */
    public void start() {
        if (!started && !finished) {
            started = true;
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView = null;
        }
    }

    /** Called by AdEvents and MediaEvents: only a started, unfinished session takes events. */
    public synchronized void record(String event) {
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }

    public AdSessionConfiguration getConfiguration() {
        return configuration;
    }

    public AdSessionContext getContext() {
        return context;
    }

    public View getAdView() {
        return adView;
    }

    public List<View> getFriendlyObstructions() {
        return Collections.unmodifiableList(friendlyObstructions);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
