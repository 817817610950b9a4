package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Loads an ad, provides its view and forwards the ad events it receives to an [AdLifeCycleEventListener].
 */
@Keep
abstract class AdPresenter(
    private val coroutineScope: CoroutineScope,
) {
    @Keep
    interface ContainerView {
        val context: Context
        fun addView(adView: View)
    }

    private val TAG = AdPresenter::class.java.simpleName

    /**
     * Unlimited capacity means trySend never fails for lack of space, only once stop() has closed
     * the channel. Events sent before present() stay buffered until the collector starts.
     */
    private val adEventChannel = Channel<AdEvent>(Channel.UNLIMITED)
    private var job: Job? = null

    // Listener to receive events from the ad view
    private var listener: AdLifeCycleEventListener? = null

    fun present(
        containerView: ContainerView,
        listener: AdLifeCycleEventListener,
    ) {
        // If no ad view is available yet, an empty placeholder View is added so the container
        // always gets a child.
        val adView = getView(containerView.context) ?: View(containerView.context)
        containerView.addView(adView)
        this.listener = listener
        job = startListeningEvent()
    }

    /**
     * Loads the ad described by [response].
     */
    abstract fun load(
        context: Context,
        response: RequestAdResponse,
    )

    /**
     * Returns the ad view, or null if none is available.
     */
    internal abstract fun getView(context: Context): View?

    /**
     * Queues an ad event for delivery to the listener.
     */
    internal fun sendEvent(adEvent: AdEvent) {
        val result = adEventChannel.trySend(adEvent)
        DebugLog.d(
            TAG,
            "emit adEvent: $adEvent isSuccessful: ${result.isSuccess} ",
        )
    }

    private fun startListeningEvent() =
        coroutineScope.launch {
            try {
                for (adEvent in adEventChannel) {
                    DebugLog.d(TAG, "receive adEvent: $adEvent")
                    // The listener is read for each event, so once destroy() clears it, any events
                    // still queued are dropped.
                    listener?.onAdEvent(adEvent)
                }
            } catch (ce: Exception) {
                // Any exception thrown by the listener ends the loop and is only logged; later
                // events are not delivered.
                DebugLog.e(TAG, ce.message)
            }
        }

    internal fun stop() {
        // After closing, sendEvent logs the result as unsuccessful instead of queueing. Cancelling
        // also drops anything still buffered.
        adEventChannel.close()
        job?.cancel()
    }

    open fun destroy() {
        listener = null
        stop()
    }

    @VisibleForTesting
    fun getAdLifeCycleEventListener() = listener

    @VisibleForTesting
    fun getJob() = job

    @VisibleForTesting
    fun getChannel() = adEventChannel
}
