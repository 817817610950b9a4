/*
 * Bridges a BlueStack BannerView to Unity. It creates the banner and a container added over the
 * activity's content, forwards load, size, show, hide and position requests, and passes banner
 * callbacks on to a UnityBannerAdListener. View work is posted with runOnUiThread, while the size
 * and position fields are written on the calling thread and read when updateAdContainerLayout
 * runs. createBannerAd must come first, because the other calls reach bannerView and adContainer
 * through null-safe calls and do nothing while they are null. Sizes are kept in dp and turned into
 * pixels only when the layout is applied.
 */
package com.zalnelia.bluestack.unity.banner

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.banner.BannerAdSize
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.unity.utils.Logger
import com.zalnelia.bluestack.util.Size
import unnamed.BannerAdUtils

class UnityBannerAd(private val unityPlayerActivity: Activity,private var unityBannerAdListener: UnityBannerAdListener?) :
    BannerViewListener {

    private var bannerView: BannerView? = null
    /**
     * Position code passed to BannerAdUtils for gravity. A value of 1 also selects the bottom
     * safe-inset margin instead of the top one.
     */
    private var adPosition = 1
    private var bannerAdView: View? = null
    private var adContainer: RelativeLayout? = null
    /**
     * Banner size in dp. A width of -1 makes the container fill the parent's width.
     */
    private var adHeight = 0
    private var adWidth = 0
    private var tag: String = "UnityBannerAd-Bridge: "

    fun createBannerAd(placementId: String, adPosition: Int) {
        Logger.d(tag,"Create BannerAd, placementId: $placementId adPosition $adPosition")
        // The listener is attached before startAutoRefresh so that load callbacks reach this
        // bridge. Size and gravity are applied to the container only when updateAdContainerLayout
        // runs, from onAdLoad, onResize or setPosition.
        unityPlayerActivity.runOnUiThread {
            bannerView = unityPlayerActivity?.let { BannerViewFactory.createBannerView(it) }
            bannerView?.setBannerViewListener(this@UnityBannerAd)
            bannerView?.placementId = placementId
            bannerView?.startAutoRefresh()
            this.adPosition = adPosition
            adContainer = unityPlayerActivity?.let { BannerAdUtils.createAdContainer(it) }
            unityPlayerActivity?.addContentView(adContainer, adContainer?.layoutParams)
        }
    }

    /**
     * Height and width are only stored for the next layout pass; this call does not lay out the
     * container again.
     */
    fun setSize(adSize: String, height: Int, width: Int) {
        Logger.d(tag, "Load ad: $adSize");
        adHeight = height
        adWidth = width
        // BannerAdSize.valueOf throws IllegalArgumentException unless adSize exactly matches an enum
        // constant name.
        unityPlayerActivity.runOnUiThread { bannerView?.adSize = BannerAdSize.valueOf(adSize) }
    }

    fun load(requestOptions: RequestOptions?) {
        unityPlayerActivity.runOnUiThread {
            // A null requestOptions falls back to the plain load.
            requestOptions?.let { bannerView?.load(it) } ?: bannerView?.load()
        }
    }

    fun load() {
        unityPlayerActivity.runOnUiThread {
            bannerView?.load()
        }
    }

    fun show() {
        unityPlayerActivity.runOnUiThread {
            // Restarts the auto refresh that hide stopped. onBannerDisplay fires whether or not an
            // ad has loaded.
            bannerView?.startAutoRefresh()
            adContainer?.visibility = View.VISIBLE
            unityBannerAdListener?.onBannerDisplay()
        }
    }

    fun hide() {
        unityPlayerActivity.runOnUiThread {
            bannerView?.stopAutoRefresh()
            adContainer?.visibility = View.GONE
            unityBannerAdListener?.onBannerHide()
        }
    }

    override fun onAdLoad(preferredHeightDP: Int) {
        Logger.d(tag,"BlueStack preferredHeightDP: $preferredHeightDP");
        // Only the height is replaced here; the width stays as setSize or onResize left it. The
        // banner is added to an emptied container so it appears exactly once, and then the
        // container is sized.
        adHeight = preferredHeightDP
        unityPlayerActivity.runOnUiThread {
            bannerView?.setBackgroundColor(Color.TRANSPARENT)
            adContainer?.removeAllViews()
            adContainer?.addView(bannerView, BannerAdUtils.createAdViewLayoutParam())
            updateAdContainerLayout()
            unityBannerAdListener?.onBannerDidLoad()
        }
    }

    override fun onAdFailToLoad(exception: Exception) {
        Logger.d(tag,"banner did fail :$exception")
        // Unlike onAdLoad, this calls the listener on whichever thread the banner reports on.
        unityBannerAdListener?.onBannerDidFailed(UnityBlueStackError.from(exception));
    }

    override fun onResize(size: Size) {
        Logger.d(tag, "Banner did resize w dp ${size.width} h dp ${size.height}");
        adHeight = size.height
        adWidth = size.width
        unityPlayerActivity.runOnUiThread { updateAdContainerLayout() }
    }

    override fun onAdClick() {
        Logger.d(tag,"Ad Clicked");
        unityBannerAdListener?.onAdClicked();
    }

    override fun onAdRefresh() {
        Logger.d(tag,"banner refresh succeed");
        unityBannerAdListener?.onBannerDidRefresh()
    }

    override fun onAdFailToRefresh(exception: Exception) {
        Logger.d(tag, "banner did fail to refresh :$exception");
        unityBannerAdListener?.onBannerDidFailToRefresh(UnityBlueStackError.from(exception))
    }

    fun destroy() {
        // Clearing the listener first drops any callback that arrives after destroy, even before
        // the posted view cleanup runs.
        unityBannerAdListener = null
        unityPlayerActivity.runOnUiThread {
            adContainer?.removeAllViews()
            bannerView?.destroy()
            bannerView = null
        }
    }

    fun setPosition(adPosition: Int) {
        this.adPosition = adPosition
        unityPlayerActivity.runOnUiThread { updateAdContainerLayout() }
    }

    private fun updateAdContainerLayout() {
        adContainer?.let { container ->
            // Update the container's layout params based on the ad properties
            val adParams = container.layoutParams as FrameLayout.LayoutParams
            // Example: an adWidth of -1 gives MATCH_PARENT, while any other value, such as 320, is
            // converted from dp to pixels for the current display.
            adParams.width =  if (adWidth == -1) ViewGroup.LayoutParams.MATCH_PARENT else BannerAdUtils.dpToPx(unityPlayerActivity, adWidth.toFloat()).toInt()
            adParams.height = BannerAdUtils.dpToPx(unityPlayerActivity, adHeight.toFloat()).toInt()
            // Set gravity based on ad position
            adParams.gravity = BannerAdUtils.getLayoutGravityFromPositionCode(adPosition)
            val inset = BannerAdUtils.getSafeInsets(unityPlayerActivity)
            Logger.d(tag,"inset $inset");
            // Position 1 keeps clear of the bottom inset, the others of the top inset
            if(adPosition == 1) {
                adParams.bottomMargin = inset.bottom;
            } else {
                adParams.topMargin = inset.top;
            }
            adParams.rightMargin = inset.right;
            adParams.leftMargin = inset.left;
            Logger.d(tag,"adParams.height: ${adParams.height}, adParams.width: ${adParams.width}, adParams.bottomMargin: ${adParams.bottomMargin}, adParams.topMargin: ${adParams.topMargin}");
            // Assigning the params back makes the view apply the new size, gravity and margins.
            container.layoutParams = adParams
        }
    }

    /**
     * These accessors let tests read state, or put in their own BannerView or container in place
     * of the ones createBannerAd makes.
     */
    @VisibleForTesting
    fun getAdPosition(): Int {
        return adPosition
    }

    @VisibleForTesting
    fun setBannerView(mBannerView: BannerView) {
        bannerView = mBannerView
    }

    @VisibleForTesting
    fun getBannerView(): BannerView? {
        return bannerView
    }

    @VisibleForTesting
    fun getUnityBannerAdListener() : UnityBannerAdListener? {
        return unityBannerAdListener
    }

    @VisibleForTesting
    fun setAdContainer(adContainer: RelativeLayout) {
        this.adContainer = adContainer
    }
}
