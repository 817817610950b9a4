package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.util.DebugLog
import java.util.concurrent.ConcurrentHashMap

@Keep
internal class AdPresenterStore {
    private val TAG = AdPresenterStore::class.java.simpleName

    /**
     * Concurrent map so presenters can be stored, fetched and removed from different threads
     * without extra locking.
     */
    private val adPresenterMap = ConcurrentHashMap<String, AdPresenter>()

    /**
     * Stores an AdPresenter instance for a given ad ID.
     *
     * @param adId Unique identifier for the ad.
     * @param adPresenter AdPresenter instance to store.
     */
    fun store(adId: String, adPresenter: AdPresenter) {
        // Storing under an existing id replaces the old presenter without destroying it.
        adPresenterMap.put(adId, adPresenter)
    }

    /**
     * Retrieves an AdPresenter instance for a given ad ID.
     *
     * @param adId Unique identifier for the ad.
     * @return AdPresenter instance if found, otherwise null.
     */
    fun get(adId: String): AdPresenter? {
        return adPresenterMap.get(adId)
    }

    /**
     * Removes an AdPresenter instance for a given ad ID.
     *
     * @param adId Unique identifier for the ad.
     * @return The removed AdPresenter instance if found, otherwise null.
     */
    fun remove(adId: String): AdPresenter? {
        return adPresenterMap.remove(adId)
    }

    /**
     * Checks if an AdPresenter exists for the given ad ID.
     *
     * @param adId Unique identifier for the ad.
     * @return True if an AdPresenter exists, otherwise false.
     */
    fun hasAdPresenter(adId: String): Boolean {
        return adPresenterMap.containsKey(adId)
    }

    /**
     * Returns the number of stored AdPresenter instances.
     *
     * @return The count of AdPresenter instances in the store.
     */
    fun getActivePresenterCount(): Int {
        return adPresenterMap.size
    }

    /**
     * Clears all stored AdPresenter instances.
     * Each instance is destroyed before clearing.
     */
    fun clearAllAdPresenters() {
        DebugLog.d(TAG, "Clearing all AdPresenter instances. Count: ${adPresenterMap.size}")

        // A failing destroy is logged and the loop continues, so one faulty presenter cannot keep
        // the rest from being destroyed.
        for (presenter in adPresenterMap.values) {
            try {

                presenter.destroy()
            } catch (e: Exception) {
                DebugLog.e(TAG, "Error destroying AdPresenter during clear", e)
            }
        }

        // Entries are dropped only after every presenter has had destroy called.
        adPresenterMap.clear()
    }

    /**
     * Returns a copy of the set of all active ad IDs.
     *
     * @return Set of ad IDs that have active AdPresenter instances.
     */
    fun getActiveAdIds(): Set<String> {
        // Copied so callers get a snapshot that later store or remove calls do not change.
        return adPresenterMap.keys.toSet()
    }

    /**
     * Returns a copy of the internal map for testing purposes.
     *
     * @return Copy of the current ad ID to AdPresenter mapping.
     */
    @VisibleForTesting
    fun getAdPresenterMap(): Map<String, AdPresenter> {
        return adPresenterMap.toMap()
    }
}
