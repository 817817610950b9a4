/*
 * Holds app-level ad settings decoded by kotlinx.serialization, where every field except
 * placements has a default, so decoding fails only when placements is absent. Callers look up a
 * placement by id, then an ad server inside it by priority, and check expiry against the current
 * date.
 */
package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.util.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DispatcherConfig(
    @SerialName("appid") val appId: Int = 0,
    val gdpr: Int = 0,
    @SerialName("gdpr_uid") val gdprUid: Int = 0,
    val debug: Int = 0,
    val name: String = "",
    val schain: String? = null,
    @SerialName("inall") val inAll: Int = 0,
    @SerialName("title") val appName: String = "",
    @SerialName("icon") val appIcon: String = "",
    @SerialName("cont_loc_appopen")val appOpenActionText: String = "continue to app",
    @SerialName("adv_loc")val advTag: String = "Advertisement",
    val placements: List<Placement>,
    @SerialName("init") val adapterInitConfigs: List<AdapterInitConfig> = emptyList(),
    var expires: String = "",
    @SerialName("data") val trackingAdapters: List<TrackingAdapterConfig> = emptyList(),
){
    /**
     * Yields one "adMob" string per matching init config, so two matches give ["adMob", "adMob"].
     */
    val adMobNames: List<String> get() = adapterInitConfigs.filter { it.name == "adMob" }.map { it.name }
    // An empty expiry date counts as expired.
    fun isExpired(): Boolean {
        return if(expires.isEmpty()) {
            true
        } else {
            val exDate = SDKUtils.getDate(expires)
            // Expired only when now is strictly after the expiry date, so equal dates count as
            // valid.
            SDKUtils.getCurrentDate().after(exDate)
        }
    }
    fun findPlacement(placementId: String): Placement? {
        return placements.firstOrNull {it.id == placementId}
    }
    fun findAdServer(placementId: String, priority: Int): AdServer? {
        // Returns null if the placement is missing or no server has that priority; duplicate
        // priorities resolve to the first.
        return findPlacement(placementId)?.adServers?.firstOrNull { it.priority == priority }
    }
    /**
     * Only exactly 1 enables debug; 2 gives false.
     */
    fun isDebug() = debug == 1
    fun isInAll() = inAll == 1
}
