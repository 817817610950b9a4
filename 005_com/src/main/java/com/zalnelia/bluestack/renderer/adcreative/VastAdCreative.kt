/*
 * Wraps a VastAdView as an ad creative, starting media preload at construction and mapping the
 * view's playback callbacks to ad creative events. The view calls back into this object, which
 * registers as its listener in init, and events go to the listener set last, which destroy clears.
 * Playback begins only when start() is called.
 */
package com.zalnelia.bluestack.renderer.adcreative

import android.content.Context
import android.view.View
import androidx.media3.common.MediaItem
import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.AdCreativeEventSource
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.LoadEvent
import com.zalnelia.bluestack.renderer.RenderEvent
import com.zalnelia.bluestack.renderer.ShowFailedEvent
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.renderer.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.MainThread

internal class VastAdCreative(
    private val context: Context,
    private val vastAdView: VastAdView,
    private val exoplayerPreloader: ExoPlayerPreloader,
    private var adCreativeEventListener: AdCreativeEventListener? = null,
) : AdCreativeLifecycle,
    VastAdViewListener {
    init {
        vastAdView.setVASTAdViewListener(this)
        preloadMedia()
    }

    private fun createAdView(): AdCreativeEventSource {
        return AdCreativeEventSource(getView())
    }

    override fun preloadMedia() {
        exoplayerPreloader.startPreload(PreloadListener())
    }

    override fun getView(): View = vastAdView.getView()

    override fun setAdCreativeEventListener(adCreativeEventListener: AdCreativeEventListener) {
        this.adCreativeEventListener = adCreativeEventListener
    }

    override fun destroy() {
        // View teardown and preloader release are handed to the main thread, while the listener is
        // cleared at once on the calling thread.
        MainThread.runOnMainThread(context, ::destroyView)
        adCreativeEventListener = null
    }

    private fun destroyView() {
        vastAdView.destroy()
        exoplayerPreloader.release()
    }

    override fun onAdFailed(exception: Exception) {
        adCreativeEventListener?.onEvent(ShowFailedEvent(exception, createAdView()))
    }

    /**
     * Completion of playback is reported as a RenderEvent.
     */
    override fun onAdCompleted() {
        adCreativeEventListener?.onEvent(RenderEvent(createAdView()))
    }

    /**
     * A shown ad yields two events in this order: a SourcedRendererImpl, then a LoadEvent, each
     * with a fresh event source.
     */
    override fun onAdShown() {
        adCreativeEventListener?.onEvent(SourcedRendererImpl(createAdView()))
        adCreativeEventListener?.onEvent(LoadEvent(createAdView()))
    }

    /**
     * Player clicks and companion clicks both send a ClickEvent with an empty URL, so listeners
     * cannot tell them apart.
     */
    override fun onAdClicked() {
        adCreativeEventListener?.onEvent(ClickEvent("", createAdView()))
    }

    override fun onCompanionClicked() {
        adCreativeEventListener?.onEvent(ClickEvent("", createAdView()))
    }

    override fun start() {
        vastAdView.start()
    }

    /**
     * Preload outcomes are only logged; neither success nor failure reaches the event listener.
     */
    private class PreloadListener : ExoPlayerPreloader.PreloadListener {
        override fun onPreloadCompleted(mediaItem: MediaItem) {
            DebugLog.d("VastAdCreative", "preload the vast media")
        }

        override fun onPreloadError(exception: Exception) {
            DebugLog.e("VastAdCreative", "fail to preload the vast media")
        }
    }
}
