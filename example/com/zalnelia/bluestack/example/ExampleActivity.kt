/*
 * Shows what a host app does: it sets a vertical layout as content and initializes the SDK for
 * "test-app". Only inside the initialization callback does it add a banner and load an
 * interstitial, so no ad request goes out before initialization ends. Every listener callback just
 * prints. The interstitial is shown as soon as it loads, which is why it is kept in a field its
 * own listener can reach.
 */
package com.zalnelia.bluestack.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.initialization.InitializationListener
import com.zalnelia.bluestack.initialization.SDKInitializationStatus
import com.zalnelia.bluestack.interstitial.InterstitialAd
import com.zalnelia.bluestack.interstitial.InterstitialAdListener
import com.zalnelia.bluestack.util.Size

/**
 * The host's part, as an app writes it: initialize the SDK, then show a banner and an
 * interstitial, printing each callback.
 */
class ExampleActivity : Activity() {

    /**
     * Assigned only in loadInterstitial, after initialization; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interstitial: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(layout)

        MobileAds.initialize(this, "test-app", object : InitializationListener {
            override fun onInitialized(status: SDKInitializationStatus) {
                // Prints each mediation adapter's name with its state.
                println("initialized: " + status.mediationAdapterStatusMap.map { "${it.key}=${it.value.state}" })
                showBanner(layout)
                loadInterstitial()
            }
        })
    }

    private fun showBanner(layout: LinearLayout) {
        val banner = BannerView(this)
        // The banner takes its placement through a property set before load, while the
        // interstitial takes it in its constructor.
        banner.placementId = "/test-app/banner"
        banner.setBannerViewListener(object : BannerViewListener {
            override fun onAdLoad(preferredHeightDP: Int) = println("banner loaded, height $preferredHeightDP dp")
            override fun onAdFailToLoad(exception: Exception) = println("banner failed: $exception")
            override fun onResize(size: Size) = println("banner resized: $size")
            override fun onAdClick() = println("banner clicked")
            override fun onAdRefresh() = println("banner refreshed")
            override fun onAdFailToRefresh(exception: Exception) = println("banner refresh failed: $exception")
        })
        // The banner is already in the layout when load runs.
        layout.addView(banner)
        banner.load()
    }

    private fun loadInterstitial() {
        // Each call makes a new InterstitialAd and replaces the one in the field.
        interstitial = InterstitialAd(this, "/test-app/interstitial")
        interstitial.setInterstitialAdListener(object : InterstitialAdListener {
            override fun onAdLoaded() {
                println("interstitial loaded")
                // Shows right away from the load callback, which the field makes possible.
                interstitial.show()
            }
            override fun onAdFailedToLoad(exception: Exception) = println("interstitial failed to load: $exception")
            override fun onAdDisplayed() = println("interstitial displayed")
            override fun onAdFailedToDisplay(exception: Exception) = println("interstitial failed to display: $exception")
            override fun onAdClicked() = println("interstitial clicked")
            override fun onAdDismissed() = println("interstitial dismissed")
        })
        interstitial.load()
    }
}
