// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise.adsession;

import com.iab.omid.library.madvertise.adsession.media.VastProperties;

public final class AdEvents {

    private final AdSession adSession;
    private boolean impressionSent;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession must be given");
        }
        return new AdEvents(adSession);
    }

    /** Only one impression is taken per session. */
    public void impressionOccurred() {
        if (impressionSent) {
            throw new IllegalStateException("Impression already occurred");
        }
        adSession.record("impressionOccurred");
        impressionSent = true;
    }

    public void loaded() {
        adSession.record("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        if (vastProperties == null) {
            throw new IllegalArgumentException("VastProperties must be given");
        }
        adSession.record("loaded autoPlay=" + vastProperties.isAutoPlay());
    }
}
