package com.zalnelia.bluestack

/**
 * Life of one ad object: NONE until load, LOADING, LOADED, DISPLAYING while shown, CLOSED after.
 */
enum class AdState {
    NONE,
    LOADING,
    LOADED,
    DISPLAYING,
    CLOSED
}
