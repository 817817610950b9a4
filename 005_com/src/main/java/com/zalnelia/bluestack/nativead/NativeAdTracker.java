package com.zalnelia.bluestack.nativead;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Implemented by native adapters that let the app report impression and click by hand
 * (cross-platform native ads).
 */
public interface NativeAdTracker {

    void recordImpression(@NonNull Bundle extras);

    void recordImpression(@NonNull Map<String, Object> extras);

    void performClick(@NonNull Bundle extras);

    void setNativeAdImpressionListener(NativeAdImpressionListener nativeAdImpressionListener);
}
