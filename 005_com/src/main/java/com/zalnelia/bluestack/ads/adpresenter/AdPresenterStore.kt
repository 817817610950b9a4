/*
 * Keeps presenters in a ConcurrentHashMap keyed by ad id so they can be looked up after loading;
 * callers store, fetch and remove them by id, and clearAllAdPresenters destroys every held
 * presenter before emptying the map.
 */
package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.util.DebugLog
import java.util.concurrent.ConcurrentHashMap

@Keep
class AdPresenterStore {
    private val TAG = AdPresenterStore::class.java.simpleName
    private val adPresenterMap = ConcurrentHashMap<String, AdPresenter>()

    fun store(
        adId: String,
        adPresenter: AdPresenter,
    ) {
        // Storing under an id already present replaces the earlier presenter without calling
        // destroy on it.
        adPresenterMap[adId] = adPresenter
    }

    fun get(adId: String): AdPresenter? = adPresenterMap[adId]

    fun remove(adId: String): AdPresenter? = adPresenterMap.remove(adId)

    fun hasAdPresenter(adId: String): Boolean = adPresenterMap.containsKey(adId)

    val activePresenterCount: Int
        get() = adPresenterMap.size

    fun clearAllAdPresenters() {
        DebugLog.d(TAG, "Clearing all AdPresenter instances. Count: ${adPresenterMap.size}")
        // Each destroy is wrapped so a failing presenter is logged and the rest are still
        // destroyed before the map is cleared.
        adPresenterMap.values.forEach { adPresenter ->
            try {
                adPresenter.destroy()
            } catch (e: Exception) {
                DebugLog.e(TAG, "Error destroying AdPresenter during clear", e)
            }
        }
        adPresenterMap.clear()
    }

    val activeAdIds: Set<String>
        get() = adPresenterMap.keys.toSet()

    @VisibleForTesting
    fun getAdPresenterMap() = adPresenterMap.toMap()
}
