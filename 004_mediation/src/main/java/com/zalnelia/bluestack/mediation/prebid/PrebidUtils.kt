/*
 * Tests whether ad markup references mraid.js as a whole word.
 */
package com.zalnelia.bluestack.mediation.prebid

internal fun isMRAID(adm: String): Boolean {
    val pattern = "\\bmraid\\.js\\b"
    return pattern.toRegex().containsMatchIn(adm)
}
