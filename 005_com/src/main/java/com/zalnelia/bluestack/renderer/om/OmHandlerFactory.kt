/*
 * Creates OM handlers only when a VAST script can be resolved for the URL; the script content
 * decides whether a handler exists but is not passed into it. Both functions apply the same checks
 * and differ only in the handler type returned.
 */
package com.zalnelia.bluestack.renderer.om

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.HTMLAdCreativeData
import com.zalnelia.bluestack.sdk.perf.vast.OmScriptLoader

internal abstract class OmHandlerFactory {

    companion object {

        /**
         * Only HTML creative data carries a reference: its contentUrl is used, and any other
         * creative data gives null, which the handler still accepts.
         */
        private fun getCustomReferenceData(adCreativeModel: AdCreativeModel) =
            adCreativeModel.adCreativeData.let {
                (it as? HTMLAdCreativeData)?.contentUrl
            }

        /** Returns null when no VAST content can be resolved for the given URL. */
        @JvmStatic
        fun createHandler(
            context: Context,
            vastUrl: String?,
            adCreativeModel: AdCreativeModel,
            omStaticAd: OmSessionTracker
        ): OmHandler? {
            val customReferenceData = getCustomReferenceData(adCreativeModel)
            // run only brings resolveScript into scope; null or blank content means no
            // handler.
            return OmScriptLoader.run {
                val vastContent = resolveScript(context, vastUrl)

                if ((vastContent == null || vastContent.isBlank())) {
                    null
                } else {
                    OmHandler(omStaticAd, customReferenceData)
                }
            }
        }

        /**
         * Same checks as createHandler, returning an OmViewHandler instead; here the reference
         * data is looked up only after the script resolves.
         */
        @JvmStatic
        fun createViewHandler(
            context: Context,
            vastUrl: String?,
            adCreativeModel: AdCreativeModel,
            omStaticAd: OmSessionTracker
        ): OmViewHandler? {

            return OmScriptLoader.run {
                val vastContent = resolveScript(context, vastUrl)

                if ((vastContent == null || vastContent.isBlank())) {
                    null
                } else {
                    val customReferenceData = getCustomReferenceData(adCreativeModel)
                    OmViewHandler(omStaticAd, customReferenceData)
                }
            }
        }
    }
}
