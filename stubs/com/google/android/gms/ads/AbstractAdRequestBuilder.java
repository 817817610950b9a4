// Stand-in for the Google Mobile Ads SDK, used only so that the adapters compile and run in tests; not the real service.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    String mContentUrl;
    final List<String> mKeywords = new ArrayList<>();
    final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

    public T addKeyword(String keyword) {
        mKeywords.add(keyword);
        return self();
    }

    public T setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
        return self();
    }

    public T addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
        mNetworkExtras.put(adapterClass, extras);
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
