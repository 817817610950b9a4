/*
 * Sends debug messages to Android's Log. log maps the private level codes to the matching Log
 * call, and a code outside 0 to 4 logs nothing. Only d is exposed.
 */
package com.zalnelia.bluestack.unity.utils

import android.util.Log

internal object Logger {

    private const val E = 0

    private const val W = 1

    private const val D = 2

    private const val I = 3

    private const val V = 4

    private fun log(tag: String, flag: Int, msg: String) {
        when (flag) {
            E -> Log.e(tag, msg)
            W -> Log.w(tag, msg)
            D -> Log.d(tag, msg)
            I -> Log.i(tag, msg)
            V -> Log.v(tag, msg)
        }
    }

    fun d(tag: String, msg: String) {
        log(tag, D, msg)
    }

}
