/*
 * Builds a Google AdLoader for the "unitId" server parameter, lets the subclass send the request,
 * and turns a loaded NativeAd into a NativeObject. The success callback returns the listener that
 * later receives clicks and post-load errors. The nativeAd field is shared state: it routes
 * failures to the load listener or to the ad's listener, and it gates mediaView(). The class is
 * both the NativeObject's listener and its view provider, so registerViewForInteraction binds the
 * loaded ad to a NativeAdView and MediaView that are each created once. destroy detaches and
 * destroys both views and the ad, then clears all four fields.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.listener.NativeAdViewProvider
import com.zalnelia.bluestack.listener.NativeObjectListener
import com.zalnelia.bluestack.mediation.MediationNativeAdListener
import com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration
import com.zalnelia.bluestack.mediation.nativead.MediationAdLoadListener
import com.zalnelia.bluestack.views.NativeContainer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Loads a Google native ad for the "unitId" server parameter and hands it on as a NativeObject.
 * Subclasses send the request their way (load(AdLoader, ...)).
 */
abstract class GoogleMediationNativeAd(protected val context: Context) : NativeObjectListener, NativeAdViewProvider {

    /**
     * Null until the loader delivers an ad, and null again after destroy.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Set from onSuccess; before that, clicks and errors are dropped by the safe calls.
     */
    private var mediationNativeAdListener: MediationNativeAdListener? = null
    /**
     * Created on first registration and reused on later ones.
     */
    private var nativeAdView: NativeAdView? = null
    private var mediaView: MediaView? = null

    /**
     * Called once per public load, with a loader that already carries this class's callbacks.
     */
    protected abstract fun load(adLoader: AdLoader, nativeAdMediationConfiguration: NativeAdMediationConfiguration)

    fun load(
        nativeAdMediationConfiguration: NativeAdMediationConfiguration,
        listener: MediationAdLoadListener<NativeObject, MediationNativeAdListener>
    ) {
        // A missing "unitId" gives an empty ad unit, and the loader is still built.
        val adUnit = nativeAdMediationConfiguration.serverParameters.getString("unitId", "")
        val adLoader = GoogleAdsFactory.newAdLoaderBuilder(context, adUnit)
            .forNativeAd { ad ->
                nativeAd = ad
                // nativeAd is assigned before createNativeObject runs, so a mediaView() call made
                // from that point on returns a view instead of null.
                mediationNativeAdListener = listener.onSuccess(createNativeObject(ad))
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Before a load the failure is a load error; afterwards it goes to the ad's listener.
                    if (nativeAd == null) {
                        listener.onError(Exception(error.message))
                    } else {
                        mediationNativeAdListener?.onNativeAdError(Exception(error.message))
                    }
                }

                override fun onAdClicked() {
                    mediationNativeAdListener?.onAdClicked()
                }
            })
            .build()
        load(adLoader, nativeAdMediationConfiguration)
    }

    /**
     * Optional assets such as price, rating, icon and cover image are set only when Google
     * supplies them; only the first image becomes the cover.
     */
    private fun createNativeObject(ad: NativeAd): NativeObject {
        return NativeObject(context, this, this).apply {
            setTitle(ad.headline)
            setBody(ad.body)
            setCallToAction(ad.callToAction)
            setSocialContext(ad.advertiser)
            ad.price?.let { setPriceText(it) }
            ad.starRating?.let { setStarRating(it) }
            ad.icon?.uri?.let { setAdIconUrl(it.toString()) }
            ad.images.firstOrNull()?.uri?.let { setAdCoverImageUrl(it.toString()) }
        }
    }

    /**
     * The Google ad view wraps the container's content and the media view fills the media container;
     * the ad is bound to the ad view with the media view, the icon and the clickable view as its call to action.
     */
    override fun registerViewForInteraction(
        container: NativeContainer,
        mediaView: ViewGroup?,
        mainImageView: ImageView?,
        clickableViews: View
    ) {
        // The parameter mediaView shadows the field, so the field is written as this.mediaView
        // below.
        val adView = nativeAdView ?: GoogleAdsFactory.nativeAdView(context).also { nativeAdView = it }
        // The ad view is added only while it has no parent, because adding a view that already has
        // a parent throws on Android.
        if (adView.parent == null) {
            container.addSubParent(adView)
        }
        // Before a load, mediaView() is null and nothing is added to the media container.
        mediaView()?.let { media ->
            if (media.parent == null) mediaView?.addView(media)
        }
        adView.setMediaView(this.mediaView)
        adView.setIconView(mainImageView)
        adView.setCallToActionView(clickableViews)
        // The ad is bound last, after the media, icon and call-to-action views are set.
        nativeAd?.let { adView.setNativeAd(it) }
    }

    override fun mediaView(): View? {
        if (nativeAd == null) return null
        return mediaView ?: GoogleAdsFactory.mediaView(context).also { mediaView = it }
    }

    /**
     * The container is reset while the ad view still has it as parent; once the fields are
     * cleared, that parent can no longer be reached.
     */
    fun destroy() {
        (nativeAdView?.parent as? NativeContainer)?.resetContainer()
        (mediaView?.parent as? ViewGroup)?.removeView(mediaView)
        nativeAdView?.destroy()
        nativeAd?.destroy()
        nativeAdView = null
        mediaView = null
        nativeAd = null
        mediationNativeAdListener = null
    }
}
