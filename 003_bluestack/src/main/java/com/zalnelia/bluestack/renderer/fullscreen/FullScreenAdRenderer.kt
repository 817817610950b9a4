/*
 * Shows a fullscreen ad by putting its model, event publisher and creative into
 * FullScreenAdRegistry under a random id and then launching AdActivity with that id. The activity
 * reads the entry back to build its presenter. release removes the entry before the base class
 * release runs. The public constructor builds a new publisher and a creative from the factory,
 * while the internal one takes them as given.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AdErrorEvent
import com.zalnelia.bluestack.renderer.AdRenderer
import com.zalnelia.bluestack.renderer.AdViewInfo
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.om.OmidSession
import java.util.UUID

/**
 * Renders FullScreen ad based on the given [AdCreativeModel].
 */
class FullScreenAdRenderer : AdRenderer {
    /**
     * The id is generated once per renderer, so repeated show calls overwrite the same registry
     * entry instead of adding new ones.
     */
    private val adParamsId: String

    constructor(
        context: Context,
        adCreativeModel: AdCreativeModel,
        omidSession: OmidSession?
    ) : this(
        adCreativeModel,
        AdCreativeEventPublisher(),
        AdCreativeFactory.provider.create(context, adCreativeModel),
        omidSession
    )

    internal constructor(
        adCreativeModel: AdCreativeModel,
        adCreativeEventPublisher: AdCreativeEventPublisher,
        adCreative: AdCreative,
        omidSession: OmidSession?
    ) : super(adCreativeModel, adCreativeEventPublisher, adCreative, omidSession) {
        this.adParamsId = UUID.randomUUID().toString()
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        try {
            // A context that is not an Activity has no task to start into, so the new-task flag is
            // needed for the launch.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        } catch (e: Exception) {
            // Launch failures are published as an AdErrorEvent instead of thrown. The registry
            // entry stays until release.
            adCreativeEventPublisher.publish(
                AdErrorEvent(
                    e,
                    AdViewInfo(adCreative.view)
                )
            )
        }
    }

    /**
     * Starts an Activity that would render the fullscreen ad.
     */
    fun show(context: Context) {
        // The activity looks up its parameters in the registry by the id passed in the intent.
        FullScreenAdRegistry.instance.put(
            adParamsId,
            AdActivity.FullScreenAdParams(
                adCreativeModel,
                adCreativeEventPublisher,
                adCreative
            )
        )

        startActivitySafely(context, AdActivity.createIntent(context, adParamsId))
        // The OMID session, if any, is published after the launch attempt, including when that
        // attempt failed and an error event was published.
        omidSession?.also {
            adCreativeEventPublisher.publish(it)
        } ?: Unit
    }

    /**
     * Releases the underlying [FullScreenAdRenderer] from any resources.
     */
    override fun release() {
        // The entry is removed first so the activity cannot fetch params for a released renderer.
        FullScreenAdRegistry.instance.remove(adParamsId)

        super.release()
    }
}
