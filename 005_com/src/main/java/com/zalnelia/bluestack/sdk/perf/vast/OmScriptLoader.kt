package com.zalnelia.bluestack.sdk.perf.vast

import android.content.Context
import com.zalnelia.bluestack.global.Constants
import com.zalnelia.bluestack.util.DebugLog
import java.io.IOException

/**
 * Gives the OM SDK script that ships in the SDK's assets.
 */
object OmScriptLoader {

    /**
     * The script is read only when the ad names an OM script URL, whose value is not otherwise
     * used. Null when none is named or the asset cannot be read.
     */
    @JvmStatic
    fun resolveScript(context: Context, scriptUrl: String?): String? {
        if (scriptUrl.isNullOrEmpty()) return null
        return try {
            context.assets.open(Constants.OM_FILE_NAME).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            DebugLog.e("OmScriptLoader", "OM script not readable: ${e.message}")
            null
        }
    }
}
