/*
 * Turns an AdCreativeModel into a runtime AdCreative, chosen by the type of its creative data.
 * HTML data yields an HtmlAdCreative wrapping a view from the renderer-package factory imported as
 * CreativeViewFactory. VAST data first gets a preloader built from its preload config, and that
 * same instance goes into both the VAST view and the VastAdCreative.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdCreativeFactory as CreativeViewFactory
import com.zalnelia.bluestack.renderer.HTMLAdCreativeData
import com.zalnelia.bluestack.renderer.VastAdCreativeData
import com.zalnelia.bluestack.renderer.media.preload.ExoPreloaderFactory

abstract class AdCreativeFactory {

    companion object {

        fun createAdCreative(
            context: Context, adCreativeModel: AdCreativeModel
        ): AdCreative {
            // The model's omSettings go to both creative kinds. Only VAST views also receive the
            // close button and background.
            return when (val data = adCreativeModel.adCreativeData) {
                is HTMLAdCreativeData -> HtmlAdCreative(
                    context,
                    adCreativeModel.omSettings,
                    data,
                    CreativeViewFactory.createCreative(context, adCreativeModel)
                )

                is VastAdCreativeData -> {
                    val preloader = ExoPreloaderFactory.create(context, data.preloadConfig)
                    val view = CreativeViewFactory.createVastCreative(
                        context,
                        data,
                        adCreativeModel.omSettings,
                        adCreativeModel.closeButton,
                        adCreativeModel.background,
                        preloader
                    )
                    VastAdCreative(context, view, preloader)
                }
            }
        }
    }
}
