/*
 * Builds explicit activity Intents: createIntent targets any activity class and copies optional
 * extras, and createIntentForAdActivity targets InterstitialAdActivity with a listener id and an
 * optional ad response.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import com.zalnelia.bluestack.sdk.perf.interstitial.InterstitialAdActivity
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

@Keep
internal class IntentFactory {

    companion object {

        @JvmStatic
        @Keep
        fun <T> createIntent(context: Context, targetActivity: Class<T>, extras: Bundle?): Intent =
            Intent(context, targetActivity).apply {
                // Null extras leave the Intent without any.
                extras?.let(::putExtras)
            }

        @JvmStatic
        @Keep
        fun createIntentForAdActivity(context: Context, listenerId: String, adResponse: RequestAdResponse?) =
            createIntent(
                context,
                InterstitialAdActivity::class.java,
                bundleOf("ad_listener_id_extra" to listenerId).apply {
                    // For a null response the key is simply absent, so the activity has to handle
                    // its lack.
                    adResponse?.let { putParcelable("ad_extra", it) }
                },
            )

    }

}
