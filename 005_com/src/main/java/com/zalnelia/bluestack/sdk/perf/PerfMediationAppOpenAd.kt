/*
 * Loads one app-open ad through a request task and relays renderer events to mediation listeners.
 * load stores the configuration, starts the request and then a timeout. On success the timer is
 * cancelled, the response is kept and handed to the controller's show with this object as creative
 * listener, and onLoad is reported once; a request failure or the timeout reports onFailure
 * instead. The controller then sends SourcedRenderer events to onEvent, which turns them into
 * AdEventListener callbacks, click handling and impression tracking. Events are dropped until a
 * response and a configuration are present, and destroy clears both.
 */
package com.zalnelia.bluestack.sdk.perf

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zalnelia.bluestack.error.AdExpiredError
import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.mediation.AdEventListener
import com.zalnelia.bluestack.mediation.AdLifecycle
import com.zalnelia.bluestack.mediation.AppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.renderer.AdCreativeEventListener
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.ClickEvent
import com.zalnelia.bluestack.renderer.ImpressionEvent
import com.zalnelia.bluestack.renderer.LoadEvent
import com.zalnelia.bluestack.renderer.RenderEvent
import com.zalnelia.bluestack.renderer.RenderFailedEvent
import com.zalnelia.bluestack.renderer.SourcedRenderer
import com.zalnelia.bluestack.renderer.SourcedRendererImpl
import com.zalnelia.bluestack.renderer.ShowFailedEvent
import com.zalnelia.bluestack.renderer.ViewableSource
import com.zalnelia.bluestack.sdk.perf.request.AdRequestFactory
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestAdTask
import com.zalnelia.bluestack.sdk.perf.util.AdLoader
import com.zalnelia.bluestack.sdk.perf.util.AdType
import com.zalnelia.bluestack.sdk.perf.util.ClickEventWrapper
import com.zalnelia.bluestack.sdk.perf.util.ClickHandler
import com.zalnelia.bluestack.sdk.perf.util.PlacementType
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.MainThread
import com.zalnelia.bluestack.util.TaskScheduler

/**
 * Both constructor values are nullable and reassigned later: loadListener is cleared after the
 * first request result, and the controller is released in destroy.
 */
class PerfMediationAppOpenAd(
    private var loadListener: MediationAdLoadListener<AdLifecycle>?,
    private var appOpenAdController: InterstitialAd?
) : AdLifecycle,
    AdCreativeEventListener {

    private val logTag = "PerfMediationAppOpenAd"

    /**
     * Set by load and read by the timeout, the success path and onEvent; it is null before load
     * and after destroy.
     */
    private var mediationConfiguration: AppOpenAdConfiguration? = null

    /**
     * Stored on request success; onEvent returns early while it is null.
     */
    private var adResponse: RequestAdResponse? = null
    /**
     * Receives the display, click, dismiss and display-failure callbacks; it is set through
     * setListener, which may happen after load.
     */
    private var appOpenAdListener: AdEventListener? = null
    /**
     * Holds the impression-tracking loader created on a viewable event so it stays referenced by
     * this object.
     */
    private var perfAdLoader: AdLoader? = null

    /**
     * Convenience constructor that builds its own InterstitialAd controller.
     */
    constructor(appOpenAdListener: MediationAdLoadListener<AdLifecycle>?) : this(appOpenAdListener, InterstitialAd())

    private var adRequestTask: RequestAdTask? = null
    private var timeoutTimer: TaskScheduler? = null

    // Fails the load when no ad arrives within the configured timeout
    private fun startTimeout() {
        // Without a configuration no timer is started.
        val config = mediationConfiguration ?: return
        timeoutTimer = TaskScheduler().apply{
            schedule(config.pltTimeOutInMS.toLong(), object : TaskScheduler.Task {
                override fun run() {
                    // Cancels the pending request, then posts a TimeOutError naming the configured
                    // limit to the main looper; the listener is read into a local before posting.
                    adRequestTask?.cancel()
                    val listener = loadListener
                    Handler(Looper.getMainLooper()).post { listener?.onFailure(
                        TimeOutError("Couldn't able to load ad from Perf within timeout: ${mediationConfiguration?.pltTimeOutInMS} ms")
                    ) }
                }
            })
        }
    }

    /**
     * The configuration must be stored before requestAd and startTimeout, because startTimeout
     * returns without it and the request callbacks read it. The timer is started after the
     * request, so its limit counts from just after start().
     */
    fun load(mediationAppOpenAdConfiguration: AppOpenAdConfiguration) {
        mediationConfiguration = mediationAppOpenAdConfiguration
        requestAd(mediationAppOpenAdConfiguration)
        startTimeout()
    }

    private fun requestAd(mediationAppOpenAdConfiguration: AppOpenAdConfiguration) {
        // Builds request parameters from the configuration, creates the task with a listener bound
        // to this instance and starts it; create may return null, in which case nothing starts and
        // only the timeout can end the load.
        adRequestTask = AdRequestFactory.createRequestBuilder(
            mediationAppOpenAdConfiguration.context,
            mediationAppOpenAdConfiguration
        ).let {
            RequestAdTask.create(it, createRequestListener())
        }.also {
            it?.start()
        }
    }

    private fun createRequestListener(): RequestAdTask.TaskListener {
        return object : RequestAdTask.TaskListener {
            override fun onTaskSucceed(adResponse: RequestAdResponse) {
                // Stops the timer first so the timeout does not also report a failure for this
                // load.
                timeoutTimer?.cancel()
                // onEvent ignores events until this response is stored.
                this@PerfMediationAppOpenAd.adResponse = adResponse
                mediationConfiguration?.let { config ->
                    appOpenAdController?.show(
                        config.context,
                        AdContextWithListener(
                            adResponse,
                            PlacementType.APP_OPEN,
                            this@PerfMediationAppOpenAd,
                            AppOpenAdHeader(
                                config.appName,
                                config.appIcon,
                                config.advTag,
                                config.actionText,
                                headerViewHeightInDP = MediationAppOpenAdConfiguration.APP_BRAND_VIEW_HEIGHT_IN_DP,
                                adTagViewHeightInDP = MediationAppOpenAdConfiguration.AD_TAG_VIEW_HEIGHT_IN_DP,
                                separatorHeightInDP = MediationAppOpenAdConfiguration.SEPARATOR_HEIGHT_IN_DP
                            )
                        )
                    )
                } ?: DebugLog.w(logTag,"mediationAppOpenAdConfiguration is null")
                // onLoad is reported even when the configuration was null and no renderer was
                // created. It is posted to the main thread behind the renderer that show() posts
                // there, so the ad can be shown as soon as it is reported loaded.
                val listener = loadListener
                Handler(Looper.getMainLooper()).post { listener?.onLoad(this@PerfMediationAppOpenAd) }
                // Cleared so the load result is reported once; the posted lambda uses the local
                // copy taken above, which would otherwise read null by the time it runs.
                loadListener = null
            }

            override fun onTaskFailed(ex: Exception) {
                // Same hand-off as on success: copy the listener, post onFailure to the main
                // thread, clear the field, then stop the timer.
                val listener = loadListener
                Handler(Looper.getMainLooper()).post { listener?.onFailure(ex) }
                loadListener = null
                timeoutTimer?.cancel()
            }
        }
    }

    /**
     * Creates a loader for the response and starts app-open impression tracking; the cast to
     * ViewableSource holds because onEvent calls this only from its ViewableSource branch. If
     * create returns null, nothing is tracked.
     */
    private fun startPerfAdLoader(
        context: Context, adResponse: RequestAdResponse, event: SourcedRenderer
    ) {
        perfAdLoader = AdLoader.create(context, adResponse)?.apply {
            trackImpression(AdType.APP_OPEN, event as ViewableSource)
        }
    }

    /**
     * An expired controller, or one whose isShown is false, reports onAdFailedToDisplay and stops;
     * otherwise onPause runs with the context. A null controller falls through to the else branch,
     * where the null-aware call does nothing.
     */
    override fun initialize(context: Context) {
        when {
            appOpenAdController?.isExpired() == true -> {
                appOpenAdListener?.onAdFailedToDisplay(AdExpiredError("App open ad gets expired"))
                return
            }
            appOpenAdController?.isShown() == false -> {
                appOpenAdListener?.onAdFailedToDisplay(Exception("App open ad isn't ready"))
                return
            }
            else -> appOpenAdController?.onPause(context)
        }
    }

    /**
     * Cancels the request and timer and destroys the controller, then nulls these references,
     * after which onEvent ignores events because the response and configuration are gone.
     */
    override fun destroy() {
        DebugLog.d(logTag,"mediationAppOpenAdConfiguration is null")
        adRequestTask?.cancel()
        adRequestTask = null
        timeoutTimer?.cancel()
        timeoutTimer = null
        appOpenAdController?.destroy()
        appOpenAdController = null
        appOpenAdListener = null
        mediationConfiguration = null
        adResponse = null
    }

    override fun setListener(mediationAppOpenAdListener: AdEventListener) {
        appOpenAdListener = mediationAppOpenAdListener
    }

    /**
     * Needs both the stored response and the configuration's context, otherwise the event is
     * dropped. Branches are tested in order, so an event matching several types takes the first
     * one; listener callbacks are switched to the main thread using that context.
     */
    override fun onEvent(adCreativeEvent: SourcedRenderer) {
        val adResponse = adResponse ?: return
        val config = mediationConfiguration
        val context = config?.context ?: return

        when (adCreativeEvent) {
            is SourcedRendererImpl -> {
                MainThread.runOnMainThread(context) { appOpenAdListener?.onAdDisplayed() }
            }
            is RenderFailedEvent -> {
                DebugLog.e(logTag,"Failed to preload adResponse: $adResponse")
            }
            is ViewableSource -> {
                MainThread.runOnMainThread(context) {
                    startPerfAdLoader(context, adResponse, adCreativeEvent)
                }
            }
            is ClickEvent -> {
                // Opens the click URL with the response's click type, fires the response's click
                // trackers, and then notifies the listener.
                ClickHandler.create(ClickEventWrapper(adResponse))
                    .launchUrl(context, adCreativeEvent.clickUrl, adResponse.clicktype)
                adResponse.callClickTrackers()
                MainThread.runOnMainThread(context) { appOpenAdListener?.onAdClicked() }
            }
            is ImpressionEvent -> {
               // An impression event is reported to the listener as onAdDismissed.
               MainThread.runOnMainThread(context) { appOpenAdListener?.onAdDismissed() }
            }
            is ShowFailedEvent -> {
                DebugLog.e(logTag,"Failed to show error: ${adCreativeEvent.exception}")
                MainThread.runOnMainThread(context) { appOpenAdListener?.onAdFailedToDisplay(adCreativeEvent.exception) }
            }
            else ->{
                // Remaining render and load events are only logged; any other event type is
                // ignored.
                when (adCreativeEvent) {
                    is RenderEvent -> DebugLog.i(logTag,"Ad completed")
                    is LoadEvent -> DebugLog.i(logTag,"Ad Displayed")
                    else -> {}
                }
            }
        }
    }
}
