/*
 * Builds AdsFactory instances, attaching a timeout controller only for placements found in the
 * shared DependencyProvider.dispatcherConfig, and wraps objects in weak references.
 */
package com.zalnelia.bluestack

import android.content.Context
import com.zalnelia.bluestack.internal.PlacementTimeoutController
import java.lang.ref.WeakReference

abstract class AdsFactoryProvider {

    companion object {

        fun createAdsFactory(context: Context): AdsFactory {
            return AdsFactory(context)
        }

        fun createAdsFactoryForPlacement(context: Context, placementId: String): AdsFactory {
            val placement = DependencyProvider.dispatcherConfig.findPlacement(placementId)

            // An unknown id or a timeout of 0 or below gives a plain factory; a 3000 ms timeout
            // adds the controller.
            return if (placement != null && placement.timeoutInMillis > 0) {
                val timeoutController = PlacementTimeoutController(placement)
                AdsFactory(context, timeoutController)
            }
            else {
                AdsFactory(context)
            }
        }

        fun createWeakReference(context: Any?): WeakReference<Any?> {
            return WeakReference(context)
        }
    }
}
