/*
 * Wraps an exception as a code and message pair for Unity. The code is the exception's hashCode,
 * and a null message becomes an empty string.
 */
package com.zalnelia.bluestack.unity

class UnityBlueStackError(val errorCode: Int, val errorMessage: String) {

    companion object {
        fun from(exception: Exception): UnityBlueStackError {
            return exception?.let {
                UnityBlueStackError(
                    it.hashCode(),
                    it.message ?: ""
                )
            } ?: UnityBlueStackError(0, "Unknown error occurred")
        }
    }
}
