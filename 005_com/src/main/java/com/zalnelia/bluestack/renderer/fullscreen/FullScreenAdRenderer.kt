/*
 * Chooses how a fullscreen ad view is framed: the factory picks a renderer from the model's
 * fullscreen header, and the renderer wraps the ad view with a close callback.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.renderer.AdCreativeFactory
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.VastAdCreativeData

internal interface FullScreenAdRenderer {
    fun wrapView(
        viewToWrap: View,
        onClose: () -> Unit,
    ): View

    fun destroy()

    companion object Factory {
        fun createRenderer(
            context: Context,
            adCreativeModel: AdCreativeModel,
        ): FullScreenAdRenderer {
            val header = adCreativeModel.fullScreenConfig?.fullScreenHeader
            // An AppOpenAdHeader gets its own layout builder; any other header, or none, gets a
            // CloseableFullscreenView built around a close button factory.
            return when (header) {
                is AppOpenAdHeader -> FullscreenAdLayoutBuilder(context, header)
                else -> {
                    // The last argument is true only when the creative data is VAST.
                    val closeButtonFactory =
                        AdCreativeFactory.createCloseView(
                            context,
                            adCreativeModel.closeButton.closeImageUrl,
                            adCreativeModel.closeButton.closePosition,
                            adCreativeModel.adCreativeData is VastAdCreativeData,
                        )
                    CloseableFullscreenView(closeButtonFactory)
                }
            }
        }
    }
}
