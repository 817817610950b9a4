/*
 * Connects a native ad from an AdsFactory to Unity. create builds the factory and registers this
 * object for native and click events, load requests an ad, and nativeObjectDidLoad caches its
 * text, badge and URLs for the getters. The loaded NativeObject is kept so that recordImpression
 * and performClick can reach it, and its impression and click callbacks go out through
 * UnityNativeAdListener. Factory work runs on the UI thread; destroy releases the factory and
 * reports a close.
 */
package com.zalnelia.bluestack.unity.native_

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.listener.ClickListener
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener
import com.zalnelia.bluestack.util.Preference
import java.io.ByteArrayOutputStream

class UnityNativeAd(
    private val unityPlayerActivity: Activity,
    private var unityNativeAdListener: UnityNativeAdListener?) :
    NativeListener, ClickListener, NativeAdImpressionListener {

    private var mTag: String = "UnityNativeAd"

    private var solteBexNativeAdsFactory: AdsFactory? = null
    private var nativeObject: NativeObject? = null

    /**
     * Text fields default to empty and URL fields to NO_URL_FOUND, and the getters return these
     * values until an ad has loaded.
     */
    private var mTitle: String = ""
    private var mBody: String = ""
    private var mCallToAction: String = ""
    private var mBadge: Bitmap? = null
    private val NO_URL_FOUND = "http://"
    private var mAdIconUrl: String = NO_URL_FOUND
    private var mAdCoverImageUrl: String = NO_URL_FOUND
    private var mClickUrl: String = NO_URL_FOUND

    fun create(placementId: String) {
        unityPlayerActivity.runOnUiThread {
            solteBexNativeAdsFactory = NativeAdFactory.createNativeSolteBexFactory(unityPlayerActivity)
            solteBexNativeAdsFactory?.setNativeListener(this)
            solteBexNativeAdsFactory?.setClickListener(this)
            solteBexNativeAdsFactory?.setPlacementId(placementId)
        }
    }

    /**
     * Null preferences fall back to loadNative without arguments; before create the factory is
     * null and nothing is requested.
     */
    fun load(mngPreference: Preference?) {
        unityPlayerActivity.runOnUiThread {
            if (mngPreference != null) {
                solteBexNativeAdsFactory?.loadNative(mngPreference)
            } else {
                solteBexNativeAdsFactory?.loadNative()
            }
        }
    }

    val title: String
        get() = mTitle
    val bodyText: String
        get() = mBody
    /**
     * JvmName gives Java callers the getter name getCTAText instead of the default getCtaText.
     */
    @get:JvmName("getCTAText")
    val ctaText: String
        get() = mCallToAction
    /**
     * Re-encodes the badge as PNG on every read; with no badge loaded, compress is skipped and the
     * result is an empty array.
     */
    val badgeBytes: ByteArray
        get() = convertBitmapToByteArray(mBadge)

    val adIconUrl: String?
        get() = mAdIconUrl
    val adCoverImageUrl: String?
        get() = mAdCoverImageUrl
    val clickUrl: String?
        get() = mClickUrl

    /**
     * Does nothing until nativeObjectDidLoad has stored an ad object.
     */
    fun recordImpression() {
        val emptyBundle = Bundle()
        nativeObject?.recordImpression(emptyBundle)
    }

    fun performClick(){
        val emptyBundle = Bundle()
        nativeObject?.performClick(emptyBundle)
    }

    fun destroy() {
        // Keep the listener so it can still be told about the close
        val listener = unityNativeAdListener
        unityNativeAdListener = null
        // Off the UI thread this block is only queued, so the onNativeAdClose below can fire
        // before the factory is released.
        unityPlayerActivity.runOnUiThread {
            solteBexNativeAdsFactory?.releaseMemory()
            solteBexNativeAdsFactory = null
        }
        listener?.onNativeAdClose()
    }

    private fun convertBitmapToByteArray(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
        return stream.toByteArray()
    }

    override fun nativeObjectDidLoad(nativeObject: NativeObject) {
        Log.d(mTag, "native Object did load")
        // The object is kept for recordImpression and performClick, and registering the impression
        // listener is what lets onAdImpression reach Unity.
        this.nativeObject = nativeObject
        this.nativeObject?.setNativeAdImpressionListener(this)
        mTitle = nativeObject.title
        mBody = nativeObject.body
        mCallToAction = nativeObject.callToAction
        mBadge = nativeObject.badge
        mAdIconUrl = nativeObject.adIconUrl
        mAdCoverImageUrl = nativeObject.adCoverImageUrl

        // Unity is told last, so every cached field is already set when it reads the getters.
        unityNativeAdListener?.onNativeAdDidLoad()
    }

    override fun nativeObjectDidFail(adsException: Exception) {
        Log.e(mTag, "nativeObject Did Fail : $adsException")
        unityNativeAdListener?.onNativeAdDidFail(UnityBlueStackError.from(adsException))
    }

    override fun onAdClicked() {
        unityNativeAdListener?.onNativeAdPerformedClick()
        Log.d(mTag, "onAdClicked")
    }
    override fun onAdImpression() {
        unityNativeAdListener?.onNativeAdRecordedImpression()
        Log.d(mTag, "onAdImpression")
    }

    @VisibleForTesting
    fun setNativeSolteBexFactory(solteBexFactory: AdsFactory){
        solteBexNativeAdsFactory = solteBexFactory
    }

    @VisibleForTesting
    fun getNativeSolteBexFactory() = solteBexNativeAdsFactory
}
