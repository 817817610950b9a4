/*
 * Defines string constants, each a snake_case key name, so code that reads or writes these keys
 * shares one spelling.
 */
package com.zalnelia.bluestack.mediation.prebid.bidding

object PrebidRequestParams {
    const val SHARE_GEO_LOCATION = "share_geo_location"
    const val IS_DEBUG_ENABLED = "is_debug_enabled"
    const val DISPLAY_MANAGER = "display_manager"
    const val DISPLAY_MANAGER_VERSION = "display_manager_version"
    const val STORED_REQUEST_ID = "stored_request_id"
    const val FRAME_WIDTH = "frame_width"
    const val FRAME_HEIGHT = "frame_height"
    const val REQUEST_BUILDER = "request_builder"
}
