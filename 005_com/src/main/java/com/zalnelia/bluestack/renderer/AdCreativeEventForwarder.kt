/*
 * Forwards ad creative events from producers to subscribers on a coroutine scope. onEvent and emit
 * queue events in a channel, and the single loop started by startForwarding hands each event to
 * every registered subscriber. Events queued before the loop starts are delivered once it runs,
 * and dispose ends forwarding for good.
 */
package com.zalnelia.bluestack.renderer

import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class AdCreativeEventForwarder(private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)) :
    AdCreativeEventListener {

    private val subscribers = mutableListOf<AdEventReceiver>()

    /**
     * The channel is unbounded, so trySend fails only after dispose has closed it.
     */
    private val eventChannel = Channel<SourcedRenderer>(Channel.UNLIMITED)

    private var forwardingJob: Job? = null

    /** Delivers every queued event to each subscriber, each delivery in its own coroutine. */
    fun startForwarding() {
        // This check keeps a second consumer loop from starting, and the loop itself ends once the
        // channel is closed.
        if (forwardingJob?.isActive == true) return
        forwardingJob = coroutineScope.launch {
            try {
                for (event in eventChannel) {
                    DebugLog.d(TAG, "receive adCreativeEvent: $event")
                    // The lock keeps other threads from adding or removing subscribers during
                    // iteration, and launch does not suspend while it is held.
                    synchronized(subscribers) {
                        subscribers.forEach {
                            // Each delivery runs as a child coroutine, so a slow or throwing
                            // subscriber does not block the others and delivery order is not
                            // fixed.
                            launch {
                                try {
                                    it.onEvent(event)
                                } catch (e: Exception) {
                                    DebugLog.e(TAG, e.message)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, e.message)
            }
        }
    }

    override fun onEvent(adCreativeEvent: SourcedRenderer) = emit(adCreativeEvent)

    fun emit(adCreativeEvent: SourcedRenderer) {
        val result = eventChannel.trySend(adCreativeEvent)
        DebugLog.d(TAG, "emit adCreativeEvent: $adCreativeEvent isSuccessful: ${result.isSuccess} ")
    }

    /**
     * Once the scope is cancelled, a later startForwarding call launches nothing that runs.
     */
    fun dispose() {
        forwardingJob = null
        eventChannel.close()
        coroutineScope.cancel()
        synchronized(subscribers) {
            subscribers.clear()
        }
    }

    fun addSubscriber(adCreativeEventSubscriber: AdEventReceiver) {
        synchronized(subscribers) {
            subscribers.add(adCreativeEventSubscriber)
        }
    }

    fun removeSubscriber(adCreativeEventSubscriber: AdEventReceiver) {
        synchronized(subscribers) {
            subscribers.remove(adCreativeEventSubscriber)
        }
    }

    companion object {
        private const val TAG = "AdCreativeEventForwarder"
    }
}
