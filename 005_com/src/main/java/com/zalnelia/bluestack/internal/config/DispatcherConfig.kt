/*
 * Holds the app-level ad configuration decoded from JSON with kotlinx.serialization, where
 * annotated JSON keys map to the Kotlin property names. Lookups go from a placement id to its
 * Placement, and then on to one of its ad servers by priority. The Int flags and the expiry string
 * are turned into booleans on demand.
 */
package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.util.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except placements has a default, so JSON lacking those keys still decodes, while
 * a missing placements key fails decoding.
 */
@Serializable
data class DispatcherConfig(
    @SerialName("appid")  val appId: Int = 0,
    val gdpr: Int = 0,
    @SerialName("gdpr_uid") val gdprUid: Int = 0,
    val debug: Int = 0,
    val name: String = "",
    val schain: String? = null,
    @SerialName("inall") val inAll: Int = 0,
    @SerialName("title") val appName: String = "",
    @SerialName("icon") val appIcon: String = "",
    @SerialName("cont_loc_appopen") val appOpenActionText: String = "continue to app",
    @SerialName("adv_loc") val advTag: String = "Advertisement",
    val placements: List<Placement>,
    @SerialName("init") val adapterInitConfigs: List<AdapterInitConfig> = emptyList(),
    var expires: String = "",
    @SerialName("data")
    val trackingAdapters: List<TrackingAdapter> = emptyList()
){

    fun findPlacement(placementId: String): Placement?{
        return placements.firstOrNull {
            it.placementId == placementId
        }
    }

    /**
     * Returns null when the placement is absent or none of its servers matches; among servers
     * sharing a priority, the first in list order wins.
     */
    fun findAdServer(placementId: String, priority: Int): AdServer?{
        return findPlacement(placementId)?.adServers?.firstOrNull {
            it.priority == priority
        }
    }
    /**
     * Yields one "adMob" entry per matching init config, so two such configs give two identical
     * entries and none gives an empty list.
     */
    fun getAdMobNames(): List<String> {
        return adapterInitConfigs.filter {
            it.name == "adMob"
        }.map {
            it.name
        }
    }

    /**
     * Only exactly 1 counts as true; 0 or 2 both give false.
     */
    fun isDebug(): Boolean{
        return debug == 1
    }

    /**
     * An empty expires string counts as expired; otherwise it is expired only once the current
     * date is strictly after the parsed date.
     */
    fun isExpired(): Boolean{
        if(expires.isEmpty()) return true
        val date = SDKUtils.getDate(expires)
        val currentDate = SDKUtils.getCurrentDate()
        return currentDate.after(date)
    }

    fun isInAll(): Boolean {
        return inAll == 1
    }
}
