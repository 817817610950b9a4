/*
 * Loads a requested number of native ads one after another and reports them as a single
 * collection. The caller starts the chain with one call to loadNativeAd; each success or failure
 * callback then counts one attempt and starts the next load until requestCount attempts are done.
 * The final callback delivers every ad that loaded, or an error if none did. Each attempt uses its
 * own AdsFactory, and every factory is kept so that releaseMemory can free them all.
 */
package com.zalnelia.bluestack;

import android.content.Context;

import com.zalnelia.bluestack.error.NoAdError;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.util.Preference;

import java.util.ArrayList;

public class NativeAdCollectionLoader extends AdProviderBase implements ClickListener, NativeListener {

    private ArrayList<AdsFactory> factories;

    private Preference preference;

    /**
     * Counts finished attempts, both successes and failures, not loaded ads.
     */
    private int loadedCount;

    private int requestCount;

    private String placementId;

    private ArrayList<NativeObject> nativeObjects;

    private boolean isRefreshable;

    public NativeAdCollectionLoader(Context context, int amount, String placementId,
                                    int timeOut, Preference preference, boolean isRefreshable) {
        super(context);

        mTimeOut = timeOut;
        requestCount = amount;
        this.preference = preference;

        this.placementId = placementId;
        this.isRefreshable = isRefreshable;

        factories = new ArrayList<>();
        nativeObjects = new ArrayList<>();
    }

    private void nativeAdCollectionDidFail(Exception exception) {
        if (mNativeCollectionListener != null) {
            mNativeCollectionListener.nativeAdCollectionDidFail(exception);
        }
    }

    private void nativeAdCollectionDidLoad(ArrayList<NativeObject> nativeObjects) {
        if (mNativeCollectionListener != null) {
            mNativeCollectionListener.nativeAdCollectionDidLoad(nativeObjects);
        }
    }

    @Override
    public void nativeObjectDidLoad(NativeObject nativeObject) {
        // With an amount of 3, a success, a failure and a success bring this to 3 and deliver a
        // list of two ads. If requestCount is 0 or 1, the first result ends the collection.
        loadedCount++;

        nativeObjects.add(nativeObject);

        if (loadedCount < requestCount) {
            loadNativeAd();
        } else {
            if (nativeObjects.size() != 0) {
                nativeAdCollectionDidLoad(nativeObjects);
            } else {
                nativeAdCollectionDidFail(new NoAdError());
            }
        }
    }

    @Override
    public void nativeObjectDidFail(Exception exception) {
        loadedCount++;

        if (loadedCount < requestCount) {
            loadNativeAd();
        } else {
            if (nativeObjects.size() != 0) {
                nativeAdCollectionDidLoad(nativeObjects);
            } else {
                // Reached only when every attempt failed, so the listener gets the last attempt's
                // exception.
                nativeAdCollectionDidFail(exception);
            }
        }
    }

    public boolean loadNativeAd() {
        AdsFactory adsFactory = new AdsFactory(mContext);

        adsFactory.setPlacementId(placementId);
        adsFactory.setClickListener(this);
        adsFactory.setNativeListener(this);

        // Kept so that releaseMemory can later free this factory too.
        factories.add(adsFactory);

        return adsFactory.createNative(preference, isRefreshable);
    }

    @Override
    public void onAdClicked() {
        if (mClickListener != null) {
            mClickListener.onAdClicked();
        }
    }

    @Override
    protected void releaseMemory() {
        for (AdsFactory factory : factories) {
            factory.releaseMemory();
        }
        super.releaseMemory();
    }
}
