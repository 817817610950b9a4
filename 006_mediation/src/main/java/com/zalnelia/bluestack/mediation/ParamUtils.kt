/*
 * Turns optional string parameters into a forced Frame, or null when either size key is absent.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.util.Frame

object ParamUtils {
    @JvmStatic
    fun parseForceSize(parameters: Map<String, String>?): Frame? {
        if (parameters.isNullOrEmpty()) {
            return null
        }
        val forceSizeHeight = parameters[ConfigParams.forceSizeHeight]
        val forceSizeWidth = parameters[ConfigParams.forceSizeWidth]
        if (forceSizeHeight == null || forceSizeWidth == null) {
            return null
        }

        // Width goes first; any non-integer text, such as "300.5", makes toInt throw, so the
        // result is null.
        return try {
            Frame(forceSizeWidth.toInt(), forceSizeHeight.toInt())
        } catch (e: Exception) {
            null
        }
    }
}
