/*
 * Shows a debug screen inside one full-screen FrameLayout that onCreate creates, beginning with a
 * centered pop-up. The pop-up calls back through PopUpListener: the placements choice adds a
 * full-size list built from the shared PlacementQueue, the mediation choice adds a settings view,
 * and close finishes the activity. New views go on top, and the shown code never removes any.
 */
package com.zalnelia.bluestack.gyrodebug

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import com.zalnelia.bluestack.util.SDKUtils
import com.zalnelia.bluestack.views.AdDebugPopUp
import com.zalnelia.bluestack.views.MediationSettingsView
import com.zalnelia.bluestack.views.PlacementsView

class DebugActivity : Activity(), AdDebugPopUp.PopUpListener {


    /**
     * Assigned in onCreate before any view is added; the add methods would throw if it were used
     * earlier.
     */
    private lateinit var container: FrameLayout

    private fun addDebugPopUp() {
        val debugPopUp = AdDebugPopUp(this)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The margins are 24 dp on each side, so the pixel value depends on screen density.
        params.marginStart = SDKUtils.convertDpToPixel(24f, this).toInt()
        params.marginEnd = SDKUtils.convertDpToPixel(24f, this).toInt()
        params.gravity = Gravity.CENTER
        debugPopUp.layoutParams = params
        container.addView(debugPopUp)
        debugPopUp.setmAdvertiseDebugPopUpListener(this)
    }

    private fun addPlacementList() {
        val placements = PlacementsView(this, PlacementQueue.placementQueue)
        placements.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        container.addView(placements)
    }

    private fun addEventList() {
        val placements = MediationSettingsView(this)
        placements.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        container.addView(placements)
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        container = FrameLayout(this)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setContentView(container, params)
        addDebugPopUp()

    }

    /**
     * Each call adds another view, so repeated choices stack duplicate layers.
     */
    override fun onDebugPlacements() {
        addPlacementList()
    }

    override fun onMediationSettings() {
        addEventList()

    }

    override fun onClose() {
        finish()
    }

}
