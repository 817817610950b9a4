/*
 * Adds to OmHandler a direct way to stop the session for a view, returning the Job so callers can
 * wait for or cancel the stop.
 */
package com.zalnelia.bluestack.renderer.om

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OmViewHandler(
    omStaticAd: OmSessionTracker,
    customReferenceData: String?,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
) : OmHandler(omStaticAd, customReferenceData, coroutineScope) {

    fun stopSession(target: View): Job = coroutineScope.launch {
        omStaticAd.stopSessionFor(target)
    }
}
