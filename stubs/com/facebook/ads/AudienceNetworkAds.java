// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

/**
 * The adapters only test that this class is present; they call none of its members.
 */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }
}
