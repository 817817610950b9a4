package com.zalnelia.bluestack.internal.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Placement configuration.
 * A placement defines ad serving parameters and rules for a specific ad unit.
 */
@Serializable
public data class Placement(
  @SerialName("id")
  public val id: String,

  @SerialName("capping")
  public val capping: Int = 0,

  @SerialName("timeout")
  public val timeoutInMillis: Long = 0L,

  @SerialName("capping-shift")
  public val cappingShift: Int = 0,

  @SerialName("capping-period")
  public val cappingPeriod: Int = 0,

  @SerialName("capping-period-delay")
  public val cappingPeriodDelay: Int = 0,

  @SerialName("capping-daily-reset")
  public val dailyResetEnabled: Boolean = false,

  @SerialName("refresh-rate")
  public val refreshRate: Int = -1,

  @SerialName("keywords")
  public val keywords: String = "",

  @SerialName("adservers")
  public val adServers: List<AdServer> = emptyList()
) {

  /**
   * Returns the first path segment of the id (ignoring a leading '/'),
   * or an empty string when the id has no following '/'.
   */
  public fun getFirstSegment(): String {
    if(id.isNotEmpty()){
      if(id.indexOf('/') == 0){
        // An id of just "/" skips this and reaches the final empty result.
        if(id.length > 1){
          // Only one leading slash is stripped, so "/ads/home" gives "ads" while "//x" gives an
          // empty segment.
          val str = id.substring(1)
          // A single segment such as "/ads" has no closing '/' and yields "".
          if(str.indexOf('/') == -1){
            return ""
          }
          return str.substring(0, str.indexOf('/'))
        }
      } else {
        if(id.indexOf('/') == -1){
          return ""
        }
        // "ads/home" gives "ads".
        return id.substring(0, id.indexOf('/'))
      }
    }
    return ""
  }

}
