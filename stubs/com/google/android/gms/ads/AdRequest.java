// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds what the builder was given; the stand-in serves any request whose ad unit id is set. */
public class AdRequest {
    private final String mContentUrl;
    private final List<String> mKeywords;
    private final Map<Class<?>, Bundle> mNetworkExtras;

    protected AdRequest(AbstractAdRequestBuilder<?> builder) {
        mContentUrl = builder.mContentUrl;
        mKeywords = new ArrayList<>(builder.mKeywords);
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
