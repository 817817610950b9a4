package com.zalnelia.bluestack.validator

/**
 * Checks a model and lists every problem found in the result.
 */
interface Validator<T> {
    fun validate(model: T): ValidationResult
}
