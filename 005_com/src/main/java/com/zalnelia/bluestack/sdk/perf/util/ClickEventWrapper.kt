/*
 * Lets an ad response serve as AdMetadata, so macro substitution in any content string uses this
 * response's ad id, click URL, request builder and publisher id.
 */
package com.zalnelia.bluestack.sdk.perf.util

import com.zalnelia.bluestack.renderer.AdMetadata
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

internal class ClickEventWrapper(private val adResponse: RequestAdResponse) : AdMetadata {
    override fun applyMacros(content: String): String {
        return PerfUtils.applayMacro(
            content,
            adResponse.adId,
            adResponse.urlClick,
            adResponse.requestBuilder,
            adResponse.publisherId,
        )
    }
}
