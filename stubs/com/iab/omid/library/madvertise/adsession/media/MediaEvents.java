// Stand-in for the OM SDK partner build, used only so that the project's code compiles and runs in
// tests. It is not the real SDK: it holds only the members the project calls and sends nothing.
package com.iab.omid.library.madvertise.adsession.media;

import com.iab.omid.library.madvertise.adsession.AdSession;
import com.iab.omid.library.madvertise.adsession.CreativeType;
import com.iab.omid.library.madvertise.adsession.Owner;

/**
 * Each media event becomes a text line in its AdSession's event list, such as "volumeChange
 * volume=0.5", which a test reads back through getEvents(); the real OM SDK keeps no such list.
 * Events go through AdSession.record, so they throw before start() or after finish().
 */
public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /** Only a video session whose media events are owned natively takes media events. */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession must be given");
        }
        if (adSession.getConfiguration().getCreativeType() != CreativeType.VIDEO
                || adSession.getConfiguration().getMediaEventsOwner() != Owner.NATIVE) {
            throw new IllegalStateException("Media events need a video session with native media events");
        }
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (duration <= 0) {
            throw new IllegalArgumentException("Invalid Media duration");
        }
        record("start duration=" + duration + " volume=" + checkVolume(mediaPlayerVolume));
    }

    public void firstQuartile() {
        record("firstQuartile");
    }

    public void midpoint() {
        record("midpoint");
    }

    public void thirdQuartile() {
        record("thirdQuartile");
    }

    public void complete() {
        record("complete");
    }

    public void pause() {
        record("pause");
    }

    public void resume() {
        record("resume");
    }

    public void bufferStart() {
        record("bufferStart");
    }

    public void bufferFinish() {
        record("bufferFinish");
    }

    public void volumeChange(float mediaPlayerVolume) {
        record("volumeChange volume=" + checkVolume(mediaPlayerVolume));
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) {
            throw new IllegalArgumentException("PlayerState must be given");
        }
        record("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) {
            throw new IllegalArgumentException("InteractionType must be given");
        }
        record("adUserInteraction " + interactionType);
    }

    private static float checkVolume(float volume) {
        if (volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        return volume;
    }

    private void record(String event) {
        adSession.record(event);
    }
}
