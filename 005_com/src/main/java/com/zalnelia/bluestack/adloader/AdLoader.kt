/*
 * Loads one ad for a placement by walking its configured ad servers in priority order, one adapter
 * at a time, until one loads or the list runs out. load() may first trigger a config
 * reinitialization. It then validates the request, sorts the placement's servers into the
 * waterfall, starts the placement timeout and calls runWaterfall. runWaterfall takes servers off
 * the front until an adapter can be created and hands it to the subclass's loadAdapter; adapter
 * failures come back through onFailure, which resumes the waterfall. Each step is also sent to
 * sessionListener as a tracking event, and release() drops the references that the callbacks use.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.adsession.AdSessionErrorEvent
import com.zalnelia.bluestack.adsession.AdSessionInitEvent
import com.zalnelia.bluestack.adsession.AdSessionListener
import com.zalnelia.bluestack.adsession.AdSessionLoadErrorEvent
import com.zalnelia.bluestack.adsession.AdapterAdLoadErrorEvent
import com.zalnelia.bluestack.adsession.AdapterAdLoadStartEvent
import com.zalnelia.bluestack.adsession.AdapterAdLoadSuccessEvent
import com.zalnelia.bluestack.adsession.AdapterCreateErrorEvent
import com.zalnelia.bluestack.adsession.AdapterSessionInitEvent
import com.zalnelia.bluestack.error.InternetError
import com.zalnelia.bluestack.error.NoAdError
import com.zalnelia.bluestack.error.NoAdapterFoundForPlacementIdError
import com.zalnelia.bluestack.error.RequestCappedError
import com.zalnelia.bluestack.error.SDKUninitializedError
import com.zalnelia.bluestack.error.TimeOutError
import com.zalnelia.bluestack.error.WrongPlacementIdError
import com.zalnelia.bluestack.internal.PlacementTimeoutController
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement
import com.zalnelia.bluestack.internal.initialization.ReInitializer
import com.zalnelia.bluestack.mediation.AdLifecycle
import com.zalnelia.bluestack.mediation.MediationAdLoadListener
import com.zalnelia.bluestack.mediation.MediationLoader
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.AdsType
import com.zalnelia.bluestack.util.CappingManager
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.SDKUtils
import kotlin.comparisons.compareValues

/**
 * Subclasses supply adsType and loadAdapter. One instance holds the state of one load: waterfall,
 * adServer and mediationAdapter change as the waterfall advances, and the instance itself is the
 * listener that adapters report back to.
 */
internal abstract class AdLoader(
    protected var context: Context?,
    protected val adRequest: AdRequest,
    protected var listener: MediationAdLoadListener<AdLifecycle>?,
    protected var sessionListener: AdSessionListener?,
) : MediationAdLoadListener<AdLifecycle> {

    protected abstract val adsType: AdsType

    /**
     * Last adapter created in this load; it stays set after that adapter fails, which is how
     * runWaterfall tells "no adapter could be built" apart from "adapters ran but none filled".
     */
    private var mediationAdapter: MediationLoader? = null
    /**
     * Set only after validation succeeds and cleared by release(); onFailure stops the waterfall
     * when it is null.
     */
    protected var placement: Placement? = null
        private set
    /**
     * Server currently being tried; used to label the adapter error, success and load-error
     * events.
     */
    private var adServer: AdServer? = null
    /**
     * Servers not yet tried, lowest priority value first; runWaterfall consumes it from index 0.
     */
    private var waterfall: MutableList<AdServer> = mutableListOf()
    private var timeoutTimer: PlacementTimeoutController? = null

    /**
     * Checks run in a fixed order and the first failing one wins. The init tracking event is sent
     * only after the SDK check passes, so it is still emitted when a later check (unknown
     * placement, offline, capped) rejects the request.
     */
    private fun validateRequest(): Result<Placement> {
        if (!MobileAds.isInitialized()) {
            return Result.failure(SDKUninitializedError())
        }

        // call action for tracking
        sessionListener?.onAdSessionEvent(
            AdSessionInitEvent(
                adRequest.placementId,
                adsType,
                adRequest.requestOptions?.toPreference()
            )
        )

        val placement = DependencyProvider.dispatcherConfig.findPlacement(adRequest.placementId)
            ?: return Result.failure(WrongPlacementIdError())
        if (!SDKUtils.isOnline(context)) {
            return Result.failure(InternetError())
        }
        val adSharedPreferences = AdSharedPreferences(context)
        if (CappingManager.getInstance(adSharedPreferences)
                .checkCapping(adRequest.placementId, placement)
        ) {
            val capping = CappingManager.getInstance(adSharedPreferences)
                .getCapping(adRequest.placementId, placement)
            // The capping state is serialized into the error message; a null JSON becomes an empty
            // message.
            val error = RequestCappedError(capping.toJson() ?: "")
            return Result.failure(error)
        }

        return Result.success(placement)
    }

    /**
     * Removes servers from the front until one yields an adapter, then starts that load and
     * returns, leaving the rest of the list for onFailure to resume. A server whose adapter can't
     * be created only produces an error event and a log line, and the loop moves on.
     */
    private fun runWaterfall() {
        // let try all adapters in waterfall

        while (waterfall.isNotEmpty()) {
            val adServer: AdServer = waterfall.removeAt(0)
            this.adServer = adServer

            // call action for tracking
            sessionListener?.onAdSessionEvent(AdapterSessionInitEvent(adServer.name, adServer.priority))

            val result = AdapterRegistry.getAdapter(adServer.name)
            // getOrElse is used only for its side effects; its value is discarded and success is
            // tested again below.
            result.getOrElse {
                // call event for error tracking
                sessionListener?.onAdSessionEvent(AdapterCreateErrorEvent(adServer.name, Exception(it.message ?: "")))
                DebugLog.e(TAG, "fail to create adapter for ${adServer.name} : ${it.message}")
            }
            if (result.isSuccess) {
                val adapter = result.getOrThrow() as MediationLoader
                mediationAdapter = adapter

                // call action for tracking
                sessionListener?.onAdSessionEvent(
                    AdapterAdLoadStartEvent(
                        placement?.id ?: "",
                        adServer.name,
                        adServer.priority,
                        adServer.timeOut
                    )
                )
                loadAdapter(adServer, adapter)
                return
            }
        }
        // Reached only when the list is exhausted. If no adapter was ever created in this load,
        // the caller gets NoAdapterFoundForPlacementIdError plus a tracking event. Otherwise an
        // earlier adapter loaded and failed, so the caller gets NoAdError with no tracking event.
        if (mediationAdapter == null) {
            listener?.onFailure(
                NoAdapterFoundForPlacementIdError(
                    adRequest.placementId
                )
            )
            // call action for tracking
            sessionListener?.onAdSessionEvent(
                AdSessionErrorEvent(
                    NoAdapterFoundForPlacementIdError(
                        adRequest.placementId
                    )
                )
            )
        } else {
            listener?.onFailure(
                NoAdError()
            )
        }
    }

    /**
     * Reinitializes only when the config has expired and the placement id's first segment is
     * non-empty. An unknown placement is skipped here and rejected later by validateRequest.
     */
    private fun initializeSdk(context: Context) {
        if (DependencyProvider.dispatcherConfig.isExpired()) {
            val placement = DependencyProvider.dispatcherConfig.findPlacement(adRequest.placementId)
            if (placement != null && placement.getFirstSegment().isNotEmpty()) {
                ReInitializer.reinitialize(context, placement.getFirstSegment())
            }
        }
    }

    /**
     * AppOpenAdLoader passes this loader as the adapter's listener, so the adapter's result
     * arrives at onFailure or the subclass's onLoad.
     */
    protected abstract fun loadAdapter(
        adServer: AdServer,
        mediationAdapter: MediationLoader
    )

    /**
     * With a null context the reinitialization check is skipped, but validation still runs.
     */
    fun load() {
        context?.apply {
            initializeSdk(this)
        }

        val requestResult = validateRequest()
        requestResult.onFailure {
            // Non-Exception throwables are rewrapped with only their message, so listeners always
            // receive an Exception.
            val error: Exception = if (it is Exception) it else Exception(it.message)
            listener?.onFailure(error)
            // call action for tracking
            sessionListener?.onAdSessionEvent(AdSessionErrorEvent(error))
        }

        if (requestResult.isSuccess) {
            val placement = requestResult.getOrThrow()
            this.placement = placement
            // Sorted ascending by priority value: priorities 3, 1, 2 are tried as 1, 2, 3. Equal
            // priorities keep config order because sortedWith is stable.
            waterfall = placement.adServers.sortedWith(PriorityComparator()).toMutableList()
            timeoutTimer = PlacementTimeoutController.create(
                placement,
                AdLoaderTimeOutListener(placement, this)
            )
            // The timer starts before the first adapter, so the placement timeout spans the whole
            // waterfall rather than a single adapter.
            timeoutTimer?.start()
            runWaterfall()
        }
    }

    /**
     * Called by the current adapter when its load fails. With servers left and the loader not
     * released, it moves on to the next server; otherwise this adapter's exception is what the
     * caller receives.
     */
    override fun onFailure(exception: Exception) {
        val logSource = mediationAdapter?.let { it::class.simpleName }
        DebugLog.e(
            TAG,
            "$logSource mediation adapter fail to load ad error: ${exception.message}"
        )
        // call action for tracking
        sessionListener?.onAdSessionEvent(
            AdapterAdLoadErrorEvent(
                adServer?.name ?: "",
                exception
            )
        )
        // Only here, at the end of the list, is the detailed load-error event sent.
        if (waterfall.isEmpty()) {
            reportError(exception)
            listener?.onFailure(exception)
        } else {
            // placement is cleared only by release(), so this branch keeps a released loader from
            // starting more adapters.
            if (placement != null) {
                runWaterfall()
            } else {
                DebugLog.d(TAG, "ending waterfall because placement become null")
                listener?.onFailure(exception)
            }
        }
    }

    /**
     * Cancels the timeout and drops the listeners and context, so later adapter callbacks reach no
     * one; waterfall and adServer are left as they are.
     */
    fun release() {
        listener = null
        context = null
        placement = null
        mediationAdapter = null
        sessionListener = null
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    /**
     * The success event is skipped when context, placement or the current server is missing, as
     * after release().
     */
    protected fun reportLoadSuccess() {
        val context = this.context
        val placement = this.placement
        val adServer = this.adServer
        if (context != null && placement != null && adServer != null) {
            sessionListener?.onAdSessionEvent(
                AdapterAdLoadSuccessEvent(context, placement.id, adServer.name, adServer.priority)
            )
        }
    }

    /**
     * Falls back to the bare error event when any of the three is missing, as after release().
     */
    private fun reportError(exception: Exception) {
        val context = context
        val placement = this.placement
        val adServer = this.adServer
        if (context != null && placement != null && adServer != null) {
            sessionListener?.onAdSessionEvent(
                AdSessionLoadErrorEvent(
                    exception,
                    context,
                    placement.id,
                    adServer.name,
                    adServer.priority
                )
            )
        } else {
            sessionListener?.onAdSessionEvent(AdSessionErrorEvent(exception))
        }
    }

    class PriorityComparator : Comparator<AdServer> {
        override fun compare(o1: AdServer, o2: AdServer): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }

    /**
     * Reaches both listeners through adLoader's fields, so a timeout after release() notifies no
     * one. The message carries the placement's timeout in milliseconds.
     */
    class AdLoaderTimeOutListener(private val placement: Placement, private val adLoader: AdLoader) :
        PlacementTimeoutController.TimeoutCallback {
        override fun onTimeOut() {
            val timeOutError =
                TimeOutError("Couldn't able to load ad within placement timeout: " + placement.timeoutInMillis + " ms")
            // call action for tracking
            adLoader.sessionListener?.onAdSessionEvent(AdSessionErrorEvent(timeOutError))
            adLoader.listener?.onFailure(timeOutError)
        }
    }

    companion object {
        private const val TAG = "AdLoader"
    }
}
