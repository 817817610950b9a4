/*
 * Starts a full-screen ad by storing its parameters in FullscreenAdParamsRegistry under a random
 * id and launching AdActivity with an intent built from that id. The activity side receives only
 * the id, so the params must be registered before the launch and stay there until destroy removes
 * them.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder
import com.zalnelia.bluestack.renderer.AdCreativeEventSource
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.BaseAdRenderer
import com.zalnelia.bluestack.renderer.ShowFailedEvent
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.renderer.adcreative.AdCreativeFactory
import com.zalnelia.bluestack.renderer.om.OmHandler
import java.util.UUID

class FullscreenAdLauncher(
    adCreativeModel: AdCreativeModel,
    adCreativeEventPublisher: AdCreativeEventForwarder,
    adCreative: AdCreative,
    omStaticAd: OmHandler?,
) : BaseAdRenderer(adCreativeModel, adCreativeEventPublisher, adCreative, omStaticAd) {

    /**
     * One id per launcher instance, so two launchers never overwrite each other's registry entry.
     */
    private val adParamId = UUID.randomUUID().toString()

    /**
     * Builds a fresh event forwarder and asks AdCreativeFactory for the creative view of this
     * model.
     */
    internal constructor(
        context: Context,
        adCreativeModel: AdCreativeModel,
        omStaticAd: OmHandler?,
    ) : this(
        adCreativeModel,
        AdCreativeEventForwarder(),
        AdCreativeFactory.createAdCreative(context, adCreativeModel),
        omStaticAd,
    )

    private fun launchActivity(context: Context, intent: Intent) {
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            if (context !is Activity)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (exception: Exception) {
            // Launch failures are reported to listeners as a ShowFailedEvent instead of being
            // thrown to the caller of show.
            adCreativeEventPublisher.emit(ShowFailedEvent(exception, AdCreativeEventSource(adCreative.view)))
        }
    }

    fun show(context: Context) {
        val params = AdActivity.FullScreenAdParams(adCreativeModel, adCreativeEventPublisher, adCreative)
        // The params are registered before the intent is sent, so the entry already exists when
        // the activity looks up this id.
        FullscreenAdParamsRegistry.putParams(adParamId, params)
        val intent = AdActivity.createIntent(context, adParamId)
        launchActivity(context, intent)
        omAdSession?.let {
            addEventListener(it)
        }
    }

    override fun destroy() {
        // Drops this launcher's registry entry before the base class releases its own resources.
        FullscreenAdParamsRegistry.removeParams(adParamId)
        super.destroy()
    }
}
