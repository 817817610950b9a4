/*
 * Processes ad content by passing it to PerfUtils.applayMacro, together with this response's ad
 * ID, click URL, request builder and publisher ID, and returns that call's result.
 */
package com.zalnelia.bluestack.sdk.perf.util

import com.zalnelia.bluestack.renderer.IContentProcessor
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

/**
 * Default implementation of IContentProcessor.
 */
class MacroContentProcessor(private val adResponse: RequestAdResponse) : IContentProcessor {
    override fun process(content: String): String = PerfUtils.applayMacro(
        content,
        adResponse.adId,
        adResponse.urlClick,
        adResponse.requestBuilder,
        adResponse.publisherId
    )
}
