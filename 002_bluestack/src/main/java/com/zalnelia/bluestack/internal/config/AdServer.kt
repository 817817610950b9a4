/*
 * Describes one ad server entry decoded by kotlinx.serialization and derives its timeout from
 * params["timeout"], scaled by 1000 and increased by TIMEOUT_DELAY.
 */
package com.zalnelia.bluestack.internal.config

import androidx.annotation.Keep
import com.zalnelia.bluestack.global.Constants
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AdServer(
    val name: String,
    val priority: Int,
    val adapter: String,
    val params: Map<String, String> = mapOf(),
    @SerialName("hb")
    val headerBidderConfigs: List<HeaderBidderConfig> = listOf(),
) {
    val timeOut: Int
        get() {
            val timeOutValue = params["timeout"] ?: ""
            // A missing key becomes an empty string, and it fails toInt() just as non-numeric text
            // does, giving -1; "3" gives 3000.
            val calculatedValue = try {
                timeOutValue.toInt() * 1000
            } catch (e: NumberFormatException) {
                -1
            }
            // Zero and negative results fall back to DEFAULT_TIME_OUT.
            return if (calculatedValue > 0) {
                calculatedValue + Constants.TIMEOUT_DELAY
            } else {
                Constants.DEFAULT_TIME_OUT + Constants.TIMEOUT_DELAY
            }
        }
}
