/*
 * Keeps full-screen ad params in memory for the whole process, keyed by string id, so a launcher
 * can pass an activity only the id. Every access synchronizes on the map. putParams replaces any
 * earlier entry with the same id, and getParams or removeParams returns null for an unknown id.
 */
package com.zalnelia.bluestack.renderer.fullscreen

object FullscreenAdParamsRegistry {
    private val paramsById = mutableMapOf<String, AdActivity.FullScreenAdParams>()

    fun putParams(fullScreenAdParamId: String, fullScreenAdParams: AdActivity.FullScreenAdParams) {
        synchronized(paramsById) {
            paramsById[fullScreenAdParamId] = fullScreenAdParams
        }
    }

    fun getParams(fullScreenAdParamId: String): AdActivity.FullScreenAdParams? {
        return synchronized(paramsById) {
            paramsById[fullScreenAdParamId]
        }
    }

    fun removeParams(fullScreenAdParamId: String): AdActivity.FullScreenAdParams? {
        return synchronized(paramsById) {
            paramsById.remove(fullScreenAdParamId)
        }
    }
}
