/*
 * Hosts a fullscreen ad. The intent carries only an id, which onCreate looks up in
 * FullscreenAdParamsRegistry to build a FullscreenAdPresenter. The presenter then drives this
 * activity through the FullscreenAdView methods to set content, install the insets listener and
 * close. The presenter lives until onDestroy, and back presses go to it.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.zalnelia.bluestack.renderer.AdCreativeEventForwarder
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.util.DebugLog

/**
 * Internal activity to display fullscreen ad
 */
public class AdActivity : Activity(), FullscreenAdView {

    companion object {
        private const val FULL_SCREEN_AD_PARAMS_ID_KEY = "fullScreenAdParamsIdKey"

        /**
         * Creates intent used to start activity
         */
        public fun createIntent(
            context: Context,
            fullScreenAdParamsId: String,
        ): Intent {
            val intentExtras = bundleOf(FULL_SCREEN_AD_PARAMS_ID_KEY to fullScreenAdParamsId)
            return IntentFactory.createIntent(context, AdActivity::class.java, intentExtras)
        }
    }

    /**
     * Full screen ad parameters
     */
    public data class FullScreenAdParams(
        public val adCreativeModel: AdCreativeModel,
        public val adCreativeEventPublisher: AdCreativeEventForwarder,
        public val adCreative: AdCreative,
    )

    /**
     * Set only when the registry lookup succeeds; null when the activity finished early and after
     * onDestroy.
     */
    private var presenter: FullscreenAdPresenter? = null
    /**
     * The view last passed to addView; applyWindowInsets pads this view, not the root the listener
     * is attached to.
     */
    private var contentView: View? = null

    /**
     * Initializes fullscreen ad
     */
    private fun initAdFromIntent() {
        // A missing intent or extra becomes an empty id instead of null, so the lookup always
        // runs.
        val fullScreenAdParamsId = intent?.getStringExtra(FULL_SCREEN_AD_PARAMS_ID_KEY).orEmpty()
        val adParams = FullscreenAdParamsRegistry.getParams(fullScreenAdParamsId)

        // Without parameters there is nothing to render, so the activity logs and finishes.
        if (adParams == null) {
            DebugLog.e("AdActivity", "Cannot start fullscreen ad activity: missing required initialization data")
            finish()
        } else {
            val newPresenter = FullscreenAdPresenter(
                adParams.adCreativeModel,
                adParams.adCreativeEventPublisher,
                adParams.adCreative,
                this
            )
            presenter = newPresenter
            newPresenter.render()
        }
    }

    /**
     * Applies paddings from system insets to the content view
     */
    private fun applyWindowInsets(
        activity: AdActivity,
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
        // Each side gets the larger of the system bar inset and the display cutout inset; for
        // example, a 24 px status bar under an 80 px cutout gives a top padding of 80.
        activity.contentView?.apply {
            setPadding(
                maxOf(systemBarsInsets.left, displayCutoutInsets.left),
                maxOf(systemBarsInsets.top, displayCutoutInsets.top),
                maxOf(systemBarsInsets.right, displayCutoutInsets.right),
                maxOf(systemBarsInsets.bottom, displayCutoutInsets.bottom),
            )
        }
        // Insets are consumed even when contentView is still null, so children of the root never
        // see them.
        return WindowInsetsCompat.CONSUMED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        initAdFromIntent()
    }

    override fun getContext(): AdActivity {
        return this
    }

    override fun addView(view: View) {
        setContentView(view)
        contentView = view
    }

    override fun close() = finish()

    override fun installInsetsListener() {
        val rootView = findViewById<View>(android.R.id.content)!!
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(this, v, insets)
        }
        // Asks for an inset pass so padding is applied now rather than at the next inset change.
        rootView.requestApplyInsets()
    }

    override fun onDestroy() {
        presenter?.release()
        presenter = null
        super.onDestroy()
    }

    /**
     * super is not called, so back does not finish the activity by itself; the presenter decides
     * whether to close.
     */
    override fun onBackPressed() {
        presenter?.requestClose()
    }
}
