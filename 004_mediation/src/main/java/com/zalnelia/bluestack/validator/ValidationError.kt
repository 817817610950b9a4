package com.zalnelia.bluestack.validator

/**
 * One problem: the field checked and the reason it fails.
 */
class ValidationError(val field: String, val reason: String)
