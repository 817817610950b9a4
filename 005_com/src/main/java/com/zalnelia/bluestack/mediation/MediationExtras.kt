/*
 * Shared keys for the extras Bundle and local parameter lookups.
 */
package com.zalnelia.bluestack.mediation

internal class MediationExtras {
    companion object {

        const val AGE = "age"
        const val LANGUAGE = "language"
        const val KEYWORD = "keyword"
        const val GENDER = "gender"
        const val LOCATION = "location"

        /**
         * Gender codes are written under GENDER, and lat and lon are the keys inside the LOCATION
         * JSON.
         */
        const val GENDER_MALE = "M"
        const val GENDER_FEMALE = "F"
        const val GENDER_UNKONOWN = "U"
        const val LAT = "lat"
        const val LON = "lon"

        const val CONTENT_URL = "contentUrl"
    }
}
