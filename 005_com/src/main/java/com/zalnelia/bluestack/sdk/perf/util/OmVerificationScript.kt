package com.zalnelia.bluestack.sdk.perf.util

import android.webkit.URLUtil
import com.zalnelia.bluestack.global.Constants
import com.zalnelia.bluestack.renderer.AdContent
import com.zalnelia.bluestack.renderer.InjectionScript

/**
 * The OM verification scripts injected into an HTML creative's head.
 */
internal object OmVerificationScript {

    /**
     * The OM SDK script that ships in the SDK's assets.
     */
    fun createDefault(): InjectionScript =
        InjectionScript(content = AdContent.Url("file:///android_asset/" + Constants.OM_FILE_NAME))

    /**
     * Null unless the URL is a network URL.
     */
    fun fromUrl(url: String): InjectionScript? =
        if (URLUtil.isNetworkUrl(url)) InjectionScript(content = AdContent.Url(url)) else null
}
