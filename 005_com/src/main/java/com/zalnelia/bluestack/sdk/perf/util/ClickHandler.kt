/*
 * Opens ad click URLs after macro substitution through the AdMetadata it wraps.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import com.zalnelia.bluestack.renderer.AdMetadata
import com.zalnelia.bluestack.util.DebugLog

internal class ClickHandler(private val macroSubstitutor: AdMetadata) {
    companion object Factory {
        fun create(macroSubstitutor: AdMetadata): ClickHandler = ClickHandler(macroSubstitutor)
    }

    /**
     * The blank check runs on the substituted URL, so a template that expands to empty or
     * whitespace is logged in its raw form and nothing opens.
     */
    fun launchUrl(context: Context, clickUrl: String, clickTarget: ClickTarget?) {
        val resolvedClickUrl = macroSubstitutor.applyMacros(clickUrl)
        if (resolvedClickUrl.isNotBlank()) {
            PerfUtils.openUrl(resolvedClickUrl, clickTarget, context)
        } else {
            DebugLog.e("UrlLauncher", "Received blank click url: $clickUrl")
        }
    }
}
