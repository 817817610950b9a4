/*
 * Loads an ad over the network and bounds the wait with a timer. A subclass starts the load with
 * requestAd and then startTimeout. Whichever finishes first decides the result. If the request
 * task finishes first, its listener cancels the timer and passes the response to onResponse or the
 * error to the listener. If the timer fires first, it cancels the running task and reports a
 * TimeOutError. The request and timer fields are the state that both paths share.
 */
package com.zalnelia.bluestack.sdk.perf.adloader

import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.MediationAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.sdk.perf.request.AdRequestFactory
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestTask
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Timeout

/**
 * Abstract class that loads perf based ad content
 * It takes a MediationAdLoadListener in its constructor,
 * so in case of failure use listener to tell adapter what happened
 */
internal abstract class AdLoader(
    private var listener: MediationAdLoadListener?,
) {

    /**
     * Holds the running task so that the timeout callback can cancel it. It is null until
     * requestAd succeeds, and it is set back to null once the timeout fires.
     */
    private var request: RequestTask? = null

    private var timer: Timeout? = null

    protected fun getListener(): MediationAdLoadListener? = listener

    /**
     * Schedules a callback after the configured timeoutInMillis, for example 3000 ms. When it
     * fires, it stops the pending request, forgets it, logs the delay and reports a TimeOutError
     * naming that many milliseconds.
     */
    protected fun startTimeout(mediationAdConfiguration: MediationAdConfiguration) {
        timer = Timeout.create().apply {
            schedule(mediationAdConfiguration.timeoutInMillis, object : Timeout.Callback {
                override fun run() {
                    request?.cancel()
                    request = null

                    val errorMessage = "Unable to load ad from Perf within timeout: ${mediationAdConfiguration.timeoutInMillis} ms"

                    DebugLog.d(TAG, errorMessage)
                    listener?.onFailure(TimeOutError(errorMessage))
                }
            })
        }
    }

    /**
     * AdRequestFactory returns a Result rather than throwing. On success, the task is stored
     * before start() so the timeout can reach it. On failure, the cause's message is wrapped in an
     * IllegalStateException for the listener.
     */
    protected fun requestAd(mediationAdConfiguration: MediationAdConfiguration) {
        AdRequestFactory.createRequest(mediationAdConfiguration.context, mediationAdConfiguration)
            .onSuccess {
                request = RequestTask.create(it, createRequestListener()).apply {
                    start()
                }
            }
            .onFailure {
                listener?.onFailure(
                    IllegalStateException("Failed to create request builder: ${it.message}")
                )
            }
    }

    protected abstract fun onResponse(adResponse: RequestAdResponse)

    /**
     * Stops the pending timer once the task has ended, so the timeout callback does not report a
     * failure after a result has already been delivered.
     */
    private fun cancelTimeout() {
        timer?.cancel()
        timer = null
    }

    private fun createRequestListener(): RequestTask.Listener {
        return object : RequestTask.Listener {
            /**
             * The timer is cancelled before onResponse, so the subclass can build and deliver the
             * ad without the timeout also reporting to the listener.
             */
            override fun onTaskSucceed(adResponse: RequestAdResponse) {
                cancelTimeout()

                onResponse(adResponse)
            }

            override fun onTaskFailed(ex: Exception) {
                cancelTimeout()

                listener?.onFailure(ex)
            }
        }
    }

    companion object {
        private const val TAG = "AdLoader"
    }
}
