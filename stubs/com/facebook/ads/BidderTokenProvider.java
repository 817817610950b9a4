// Stand-in for the Audience Network SDK, used only so the adapters compile and run in tests; not the real service.
package com.facebook.ads;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BidderTokenProvider {

    /** A token made from the app's package name: the same app always gets the same token. */
    public static String getBidderToken(Context context) {
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
