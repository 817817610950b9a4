/*
 * Runs one ad request as a waterfall. load validates the request, sorts the placement's ad servers
 * into a pending queue, starts a WaterfallTimer and calls loadNextAdapter. That method pops
 * servers until an adapter is created and hands it to the subclass's loadAd. Adapter results come
 * back through this class's MediationAdLoadListener methods: onFailure moves on to the next
 * server, and subclasses handle onLoad. The queue, the current server, the current adapter and the
 * placement are shared across these calls. release nulls the listeners and context and cancels the
 * timer, so late callbacks reach nobody.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.adsession.AdSessionAdapterCreatedEvent
import com.zalnelia.bluestack.adsession.AdSessionAdapterErrorEvent
import com.zalnelia.bluestack.adsession.AdSessionAdapterFailureEvent
import com.zalnelia.bluestack.adsession.AdSessionAdapterStartEvent
import com.zalnelia.bluestack.adsession.AdSessionErrorEvent
import com.zalnelia.bluestack.adsession.AdSessionFailureEvent
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.adsession.AdSessionLoadedEvent
import com.zalnelia.bluestack.adsession.AdSessionRequestEvent
import com.zalnelia.bluestack.error.InternetError
import com.zalnelia.bluestack.error.NoAdError
import com.zalnelia.bluestack.error.NoAdapterFoundForPlacementIdError
import com.zalnelia.bluestack.error.RequestCappedError
import com.zalnelia.bluestack.error.SDKUninitializedError
import com.zalnelia.bluestack.error.WrongPlacementIdError
import com.zalnelia.bluestack.internal.WaterfallTimer
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement
import com.zalnelia.bluestack.internal.initialization.AdInitializationHelper
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationAdapter
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.AdsType
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.RequestCapTracker
import com.zalnelia.bluestack.util.SDKUtils

abstract class BaseAdLoader<AdFormat : Any?>(
    context: Context?,
    protected val adRequest: AdRequest,
    adLoadListener: MediationAdLoadListener<AdFormat>?,
    adSessionListener: AdSessionListener?,
) : MediationAdLoadListener<AdFormat> {
    /**
     * Setters are private, so subclasses can read these fields and only release clears them.
     */
    protected var context: Context? = context
        private set
    protected var adLoadListener: MediationAdLoadListener<AdFormat>? = adLoadListener
        private set
    protected var adSessionListener: AdSessionListener? = adSessionListener
        private set
    /**
     * Set only after validateRequest succeeds; it stays null before load and again after release.
     */
    protected var placementConfig: Placement? = null
        private set
    /**
     * Last adapter created during this load; it is kept even after that adapter fails, which lets
     * loadNextAdapter tell "no adapter could be created" apart from "adapters ran but none
     * filled".
     */
    private var mediationAdapter: MediationAdapter? = null

    private var adServer: AdServer? = null
    /**
     * Remaining servers in waterfall order; every attempt removes the head.
     */
    private var pendingServers = mutableListOf<AdServer>()
    private var waterfallTimer: WaterfallTimer? = null

    /**
     * The initialization check runs before the request event, so a request made before
     * initialization emits no request event, while an unknown placement is still reported as a
     * request before it fails.
     */
    private fun validateRequest(): Result<Placement> {
        // Check if SDK is initialized
        if (!MobileAds.isInitialized()) {
            return Result.failure(SDKUninitializedError())
        }

        // Report Request
        adSessionListener?.onAdSessionEvent(
            AdSessionRequestEvent(
                adRequest.placementId,
                this.adsType,
                adRequest.requestOptions?.toPreference(),
            ),
        )

        // Check if placement exists in DispatcherConfig
        val placement =
            DependencyProvider.dispatcherConfig.findPlacement(adRequest.placementId)
                ?: return Result.failure(WrongPlacementIdError())

        // Check if there is an internet connection
        if (!SDKUtils.isOnline(
                context,
            )
        ) {
            return Result.failure(InternetError())
        }

        // Check if request capping is not reached
        var adSharedPreferences =
            AdSharedPreferences(context)
        // When capped, the tracker's reason becomes the error message, or an empty string when
        // there is no reason.
        if (RequestCapTracker.from(adSharedPreferences).isCapped(adRequest.placementId, placement)) {
            val requestCappedResult =
                RequestCapTracker.from(adSharedPreferences).getCapResult(adRequest.placementId, placement)
            val requestCappedError =
                if (requestCappedResult.reason != null) {
                    RequestCappedError(
                        requestCappedResult.reason,
                    )
                } else {
                    RequestCappedError("")
                }
            return Result.failure(requestCappedError)
        }
        return Result.success(placement)
    }

    /**
     * Servers whose adapter cannot be created only emit an error event, and the loop moves on. For
     * example, with queue [A, B], if A fails to create, B is created and passed to loadAd, and the
     * method returns with the queue empty.
     */
    private fun loadNextAdapter() {
        // Attempt to initialize adapter
        while (pendingServers.isNotEmpty()) {
            adServer = pendingServers.removeAt(0)
            adServer?.let {
                adSessionListener?.onAdSessionEvent(AdSessionAdapterStartEvent(it.name, it.priority))
                val result = MediationAdapterLoader.loadAdapter(it.adapter)
                result.onFailure { error ->
                    adSessionListener?.onAdSessionEvent(
                        AdSessionAdapterErrorEvent(
                            it.name,
                            Exception(error.message ?: ""),
                        ),
                    )
                    DebugLog.e(
                        TAG,
                        "fail to create adapter for ${it.name} : ${error.message}",
                    )
                }
                if (result.isSuccess) {
                    mediationAdapter = result.getOrThrow()
                    adSessionListener?.onAdSessionEvent(
                        AdSessionAdapterCreatedEvent(
                            placementConfig?.id ?: "",
                            it.name,
                            it.priority,
                            it.timeOut,
                        ),
                    )
                    loadAd(it, mediationAdapter!!)
                    return
                }
            }
        }

        // Reached only when the queue runs out. If an earlier server in this load produced an
        // adapter that later failed to fill, mediationAdapter is still set, so the caller gets
        // NoAdError rather than NoAdapterFoundForPlacementIdError.
        if (mediationAdapter == null) {
            adLoadListener?.onFailure(NoAdapterFoundForPlacementIdError(adRequest.placementId))
            adSessionListener?.onAdSessionEvent(
                AdSessionFailureEvent(NoAdapterFoundForPlacementIdError(adRequest.placementId)),
            )
        } else {
            adLoadListener?.onFailure(NoAdError())
        }
    }

    /**
     * The detailed error event needs the context, placement id, server name and priority, so the
     * generic failure event is used whenever any of them is unknown.
     */
    private fun reportError(error: Exception) {
        if (
            context == null ||
            placementConfig == null ||
            adServer == null
        ) {
            adSessionListener?.onAdSessionEvent(AdSessionFailureEvent(error))
        } else {
            adSessionListener?.onAdSessionEvent(
                AdSessionErrorEvent(
                    error,
                    checkNotNull(context),
                    placementConfig?.id ?: "",
                    checkNotNull(adServer?.name),
                    checkNotNull(adServer?.priority),
                ),
            )
        }
    }

    /**
     * Runs only when the cached dispatcher config is expired and the requested placement carries a
     * non-empty initialization key.
     */
    private fun initializeSdk(context: Context) {
        if (DependencyProvider.dispatcherConfig.isExpired()) {
            val placement = DependencyProvider.dispatcherConfig.findPlacement(adRequest.placementId)
            placement?.let {
                if (it.initializationKey.isNotEmpty()) {
                    AdInitializationHelper.initialize(context, it.initializationKey)
                }
            }
        }
    }

    fun load() {
        this.context?.let { initializeSdk(it) }
        this.validateRequest().onFailure {
            // Throwables that are not Exceptions are wrapped in a new Exception with the same
            // message, so listeners always get an Exception.
            val exception = it as? Exception ?: Exception(it.message)
            adLoadListener?.onFailure(exception)
            adSessionListener?.onAdSessionEvent(
                AdSessionFailureEvent(exception),
            )
        }.onSuccess { placement ->
            this.placementConfig = placement
            // Request was successful. Sort adapter is needed and start loading waterfall
            pendingServers = placement.adServers.sortedWith(AdServerComparator()).toMutableList()
            // Create and start waterfall timer
            waterfallTimer = WaterfallTimer.create(placement, WaterfallCallback(placement, this))
            waterfallTimer?.start()

            loadNextAdapter()
        }
    }

    protected abstract fun loadAd(
        adServer: AdServer,
        mediationAdapter: MediationAdapter,
    )

    protected abstract val adsType: AdsType

    // MediationAdLoadListener implementation
    override fun onFailure(exception: Exception) {
        DebugLog.e(TAG, "${mediationAdapter?.let { it::class.simpleName }} mediation adapter fail to load ad error: ${exception.message}")
        this.adSessionListener?.onAdSessionEvent(
            AdSessionAdapterFailureEvent(
                adServer?.name ?: "",
                exception,
            ),
        )
        // Check is are more adapters to process
        if (pendingServers.isEmpty()) {
            reportError(exception)
            adLoadListener?.onFailure(exception)
            return
        }

        this.placementConfig?.let {
            loadNextAdapter()
        } ?: run {
            // The callback is only built here, never invoked
            val endWaterfall = {
                DebugLog.d(TAG, "ending waterfall because placement become null")
                adLoadListener?.onFailure(exception)
            }
        }
    }

    /**
     * adServer and pendingServers are left as they are, but with the listeners nulled, any
     * callback that arrives later produces no events or results.
     */
    fun release() {
        adLoadListener = null
        context = null
        placementConfig = null
        mediationAdapter = null
        adSessionListener = null
        waterfallTimer?.cancel()
        waterfallTimer = null
    }

    /**
     * Returns silently when any input is missing, for example after release, so no loaded event
     * can be sent with partial data.
     */
    protected fun reportAdLoaded() {
        if (context == null || placementConfig == null || adServer == null || adSessionListener == null) {
            return
        }
        adSessionListener!!.onAdSessionEvent(
            AdSessionLoadedEvent(
                checkNotNull(context),
                placementConfig?.id ?: "",
                checkNotNull(adServer?.name),
                checkNotNull(adServer?.priority),
            ),
        )
    }

    companion object {
        private const val TAG = "AdLoader"
    }
}
