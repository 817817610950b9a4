/*
 * Shows a fullscreen ad in its own activity. The launching intent carries an id, and the activity
 * uses it to fetch the model, event publisher and creative from FullScreenAdRegistry. It then
 * passes them to a FullScreenPresenter, which drives the ad through the AdHost callbacks: addView,
 * close, setupInsetsListener and getContext. Back presses from onBackPressed, and on API 33+ from
 * a registered OnBackInvokedCallback, all go to the presenter. onDestroy unregisters that callback
 * and destroys the presenter.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.zalnelia.bluestack.renderer.AdCreativeEventPublisher
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.adcreative.AdCreative
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.util.DebugLog

class AdActivity : Activity(), AdHost {
    private var presenter: FullScreenPresenter? = null
    private var contentView: View? = null
    private var backCallback: OnBackInvokedCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        startPresenter()

        registerBackCallback()
    }

    private fun startPresenter() {
        // A missing extra falls back to a default id. That id goes through the same registry
        // lookup, and if nothing is registered under it the activity finishes.
        val internalId = intent?.getStringExtra("fullScreenAdParamsIdKey")
            ?: ""

        val fullScreenAdParams = FullScreenAdRegistry.instance.get(internalId)

        if (fullScreenAdParams == null) {
            DebugLog.e(
                "AdActivity",
                "Cannot start fullscreen ad activity: missing required initialization data"
            )
            // The activity finishes without a presenter, so later back presses and onDestroy find
            // presenter null and skip it.
            finish()
        } else {
            FullScreenPresenter(
                fullScreenAdParams.adCreativeModel,
                fullScreenAdParams.adCreativeEventPublisher,
                fullScreenAdParams.adCreative,
                this
            ).also {
                // The presenter is stored before start() so that back presses and onDestroy during
                // or after startup reach it.
                presenter = it
                it.start()
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called, so back never finishes the activity by itself.
        // Closing happens only if the presenter calls close().
        presenter?.onBack() ?: Unit
    }

    /**
     * The given view replaces the whole content view. It is kept in contentView so the insets
     * listener can pad it.
     */
    override fun addView(view: View) {
        setContentView(view)
        contentView = view
    }

    override fun close() {
        finish()
    }

    fun getActivity(): AdActivity = this

    private fun registerBackCallback() {
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33+ back gestures arrive through this callback, while older versions go
            // through onBackPressed. Both routes end at presenter.onBack.
            val callback = OnBackInvokedCallback { presenter?.onBack() }
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback
            )
            backCallback = callback
        }
    }

    private fun unregisterBackCallback() {
        if (Build.VERSION.SDK_INT >= 33) {
            backCallback?.let {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(it)
            }
            // Clearing the field makes a repeated unregister a no-op.
            backCallback = null
        }
    }

    override fun setupInsetsListener() {
        val contentView = findViewById<View>(android.R.id.content)
        // The listener sits on the window's content frame but pads the ad view added through
        // addView. Each side takes the larger of the system bar and cutout insets; for example, a
        // top bar of 24 and a cutout of 80 give a top padding of 80.
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

            this.contentView?.setPadding(
                Math.max(systemBars.left, cutout.left),
                Math.max(systemBars.top, cutout.top),
                Math.max(systemBars.right, cutout.right),
                Math.max(systemBars.bottom, cutout.bottom)
            )
            // Consuming the insets stops them from being dispatched again to child views.
            WindowInsetsCompat.CONSUMED
        }
        // This asks for an insets pass right away so the padding is applied without waiting for a
        // layout change.
        contentView.requestApplyInsets()
    }

    override fun getContext(): Context = getActivity()

    override fun onDestroy() {
        // The callback is unregistered and the presenter destroyed and dropped before
        // super.onDestroy, so no back event can reach a destroyed presenter.
        unregisterBackCallback()
        presenter?.destroy()
        presenter = null
        super.onDestroy()
    }

    companion object {
        /**
         * Creates a new [AdActivity] intent.
         */
        fun createIntent(context: Context, fullScreenAdParamsId: String): Intent {
            // This key must match the one startPresenter reads, or the activity will find no
            // params and finish.
            val bundle = bundleOf(
                "fullScreenAdParamsIdKey" to fullScreenAdParamsId
            )

            return IntentFactory.createIntent(
                context,
                AdActivity::class.java,
                bundle
            )
        }
    }

    data class FullScreenAdParams(
        val adCreativeModel: AdCreativeModel,
        val adCreativeEventPublisher: AdCreativeEventPublisher,
        val adCreative: AdCreative
    )
}
