/*
 * Wraps validation errors: an empty list means valid, otherwise message joins each as "field:
 * reason" separated by "; ".
 */
package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

@Keep
class ValidationResult(private val errors: List<ValidationError>) {

    fun isValid(): Boolean {
        return errors.isEmpty()
    }

    fun errors(): List<ValidationError> {
        return errors
    }

    fun message(): String {
        if (errors.isEmpty()) {
            return "No validation errors"
        }
        return errors.joinToString("; ") { error ->
            "${error.field}: ${error.reason}"
        }
    }

}
