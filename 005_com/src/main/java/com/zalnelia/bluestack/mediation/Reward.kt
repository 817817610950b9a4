package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

/**
 * Reward granted to the user, made of a numeric amount and a type label.
 */
@Keep
data class Reward(
    val amount: Double,
    val type: String
)
