/*
 * Hosts a banner ad in a FrameLayout. Each constructor creates an AdsFactory and routes its load,
 * resize, refresh and click callbacks to the optional BannerViewListener. The caller sets
 * placementId and adSize, either in code or through XML attributes, and then calls load, which
 * hands both to the factory. When the factory reports success, the returned view replaces any
 * current child. adState moves from LOADING to LOADED or back to NONE, and it blocks overlapping
 * loads. After destroy the factory reference is null, so load, refresh toggling and the factory
 * calls become no-ops.
 */
package com.zalnelia.bluestack.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.AdState
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.AdsFactoryProvider
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.listener.BannerListener
import com.zalnelia.bluestack.listener.RefreshListener
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.Frame
import com.zalnelia.bluestack.util.Size

/**
 * A View that displays banner ads
 *
 * Example usage:
 * ```xml
 * <com.zalnelia.bluestack.banner.BannerView
 *     android:id="@+id/bannerView"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     app:placementId="your-placement-id"
 *     app:adSize="BANNER" />
 * ```
 * or programmatically
 * ```
 * val bannerView = BannerView(context).apply {
 *    placementId = "your-placement-id"
 *    adSize = BannerAdSize.BANNER
 *    setBannerViewListener(object : BannerViewListener {
 *      override fun onAdLoad(heightDP: Int) {
 *           // Handle ad load
 *       }
 *       override fun onAdFailToLoad(error: Exception) {
 *          // Handle ad failure
 *      }
 *      override fun onResize(size: Size) {
 *         // Handle ad resize
 *     }
 *     override fun onAdRefresh() {
 *        // Handle ad refresh
 *     }
 *     override fun onAdFailToRefresh(error: Exception) {
 *        // Handle ad refresh failure
 *    }
 *    override fun onAdClick() {
 *       // Handle ad click
 *   }
 *  })
 * }
 * ```
 */
public class BannerView : FrameLayout {
    /**
     * Must be non-empty when load runs. It is passed to the factory only at load time, and the
     * callbacks read it just for logging.
     */
    public var placementId: String = ""
    /**
     * Converted to a frame only inside load, so a change takes effect at the next load.
     */
    public var adSize: BannerAdSize = BannerAdSize.BANNER

    /**
     * Every callback reaches the listener through a safe call, so events that arrive before
     * setBannerViewListener, or after destroy, are dropped rather than queued.
     */
    private var bannerViewListener: BannerViewListener? = null

    /**
     * Null after destroy, which turns every later factory call into a no-op through the safe
     * calls.
     */
    @get:VisibleForTesting
    var adsFactory: AdsFactory? = null
        private set

    /**
     * Set to LOADING in load, LOADED on bannerDidLoad, and NONE on load failure or destroy.
     * Refresh results leave it unchanged.
     */
    @get:VisibleForTesting
    var adState: AdState = AdState.NONE
        private set

    public constructor(context: Context) : super(context) {
        // Uses the View's context property, which is the context handed to super.
        adsFactory = AdsFactoryProvider.createAdsFactory(this@BannerView.context)
        adsFactory?.setBannerListener(object : BannerListener {
            override fun bannerDidLoad(view: View, preferredHeightDP: Int) {
                DebugLog.d(TAG, "Banner loaded for placement: $placementId, preferredHeightDP: $preferredHeightDP")
                adState = AdState.LOADED
                // Clears any earlier banner so the container holds exactly the view just
                // delivered, even after repeated loads.
                removeAllViews()
                val layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM // center horizontally
                addView(
                    view,
                    layoutParams
                )
                bannerViewListener?.onAdLoad(preferredHeightDP)
            }

            override fun bannerDidFail(e: Exception) {
                DebugLog.d(TAG, "Banner failed to load for placement: $placementId, error: ${e.message}")
                // Back to NONE so the next load call is accepted instead of being ignored as in
                // progress.
                adState = AdState.NONE
                bannerViewListener?.onAdFailToLoad(e)
            }

            override fun bannerResize(frame: Frame) {
                DebugLog.d(TAG, "Banner resized for placement: $placementId, size: ${frame.width}x${frame.height}")
                // Repackages the frame's width and height into the Size type the listener expects.
                bannerViewListener?.onResize(Size(frame.width, frame.height))
            }
        })

        // Refresh outcomes only notify the listener; they do not touch adState or the child views.
        adsFactory?.setRefreshListener(object : RefreshListener {
            override fun onRefreshSucceed() {
                DebugLog.d(TAG, "Banner refreshed for placement: $placementId")
                bannerViewListener?.onAdRefresh()
            }

            override fun onRefreshFailed(e: Exception) {
                DebugLog.d(TAG, "Banner failed to refresh for placement: $placementId, error: ${e.message}")
                bannerViewListener?.onAdFailToRefresh(e)
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Banner clicked for placement: $placementId")
            bannerViewListener?.onAdClick()
        }
        // A transparent background keeps the container invisible around a banner narrower than the
        // view.
        this@BannerView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Wires the same factory callbacks as the single-argument constructor, then reads the XML
     * attributes.
     */
    public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        adsFactory = AdsFactoryProvider.createAdsFactory(this@BannerView.context)
        adsFactory?.setBannerListener(object : BannerListener {
            override fun bannerDidLoad(view: View, preferredHeightDP: Int) {
                DebugLog.d(TAG, "Banner loaded for placement: $placementId, preferredHeightDP: $preferredHeightDP")
                adState = AdState.LOADED
                removeAllViews()
                val layoutParams = LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM // center horizontally
                addView(
                    view,
                    layoutParams
                )
                bannerViewListener?.onAdLoad(preferredHeightDP)
            }

            override fun bannerDidFail(e: Exception) {
                DebugLog.d(TAG, "Banner failed to load for placement: $placementId, error: ${e.message}")
                adState = AdState.NONE
                bannerViewListener?.onAdFailToLoad(e)
            }

            override fun bannerResize(frame: Frame) {
                DebugLog.d(TAG, "Banner resized for placement: $placementId, size: ${frame.width}x${frame.height}")
                bannerViewListener?.onResize(Size(frame.width, frame.height))
            }
        })

        adsFactory?.setRefreshListener(object : RefreshListener {
            override fun onRefreshSucceed() {
                DebugLog.d(TAG, "Banner refreshed for placement: $placementId")
                bannerViewListener?.onAdRefresh()
            }

            override fun onRefreshFailed(e: Exception) {
                DebugLog.d(TAG, "Banner failed to refresh for placement: $placementId, error: ${e.message}")
                bannerViewListener?.onAdFailToRefresh(e)
            }
        })

        adsFactory?.setClickListener {
            DebugLog.d(TAG, "Banner clicked for placement: $placementId")
            bannerViewListener?.onAdClick()
        }
        this@BannerView.setBackgroundColor(Color.TRANSPARENT)
        // Read after the wiring, these overwrite the field defaults; app:adSize="leaderboard" in
        // lowercase ends up as BANNER.
        placementId = BannerAttributeReader.readPlacementId(attrs)
        adSize = BannerAttributeReader.readAdSize(attrs) // read ad size
    }

    /**
     * Load the banner ad
     * @param options Request options for ad request
     */
    public fun load(options: RequestOptions? = null) {
        DebugLog.d(TAG, "load() called for placement: $placementId, adSize: $adSize, currentState: $adState")

        // A second load while one is pending returns without any listener callback. A load while
        // LOADED is allowed and replaces the banner on success.
        if (adState == AdState.LOADING) {
            DebugLog.d(TAG, "load() ignored for placement: $placementId, a load is already in progress")
            return
        }

        if (placementId.isEmpty()) {
            DebugLog.d(TAG, "load() failed, placement id is empty")
            // adState stays as it was, so the caller can set a placement id and call load again.
            bannerViewListener?.onAdFailToLoad(Exception("AdUnit id can't be empty"))
            return
        }
        // Set before calling the factory, so a callback that runs synchronously inside loadBanner
        // is not overwritten by this assignment.
        adState = AdState.LOADING

        adsFactory?.setPlacementId(placementId)
        // With no options, null is passed as the preference.
        adsFactory?.loadBanner(adSize.toFrame(), options?.toPreference())
    }

    /**
     * Keeps only one listener; a later call replaces the earlier one.
     */
    public fun setBannerViewListener(bannerViewListener: BannerViewListener) {
        this.bannerViewListener = bannerViewListener
    }

    /**
     * Destroy the Banner Ad View
     */
    public fun destroy() {
        DebugLog.d(TAG, "destroy() called for placement: $placementId")
        // The factory is released before the reference is dropped. Clearing the listener silences
        // any callback that arrives later.
        adsFactory?.releaseMemory()
        adsFactory = null
        bannerViewListener = null
        adState = AdState.NONE
    }

    /**
     * Start auto refreshing the banner ad
     */
    public fun startAutoRefresh() {
        DebugLog.d(TAG, "startAutoRefresh() called for placement: $placementId")
        // Passes true to toggleRefresh; stopAutoRefresh passes false. Both do nothing once destroy
        // has run.
        adsFactory?.toggleRefresh(true)
    }

    /**
     * Stop auto refreshing the banner ad
     */
    public fun stopAutoRefresh() {
        DebugLog.d(TAG, "stopAutoRefresh() called for placement: $placementId")
        adsFactory?.toggleRefresh(false)
    }

    /**
     * Exposes the private listener so tests can check what setBannerViewListener stored.
     */
    @VisibleForTesting
    public fun getBannerViewListener(): BannerViewListener? = bannerViewListener

    internal companion object {
        private const val TAG = "BannerView"
    }
}
