/*
 * Gives the current wall-clock time in milliseconds through one static call.
 */
package com.zalnelia.bluestack.util.time

object TimeUtils {
    @JvmStatic
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
