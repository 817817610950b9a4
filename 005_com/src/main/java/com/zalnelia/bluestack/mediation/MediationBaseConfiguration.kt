/*
 * Base for mediation ad configurations. It reads optional targeting values out of the local
 * parameter map once, at construction.
 */
package com.zalnelia.bluestack.mediation

import android.content.Context
import android.location.Location
import com.zalnelia.bluestack.util.Gender

abstract class MediationBaseConfiguration(
    val context: Context,
    val serverParams: Map<String, Any?>,
    private val localParams: Map<String, Any?>,
    val adType: Int
) {

    /**
     * Each safe cast gives null when the key is missing or holds another type. For example, an age
     * stored as the String "30" gives null.
     */
    val age: Int? = localParams[MediationExtras.AGE] as? Int
    private val adChoicePosition: Int? = localParams["adChoicePosition"] as? Int
    private val consentFlag: Int? = localParams["consentFlag"] as? Int
    val location: Location? = localParams[MediationExtras.LOCATION] as? Location
    private val language: String? = localParams[MediationExtras.LANGUAGE] as? String
    private val contentUrl: String? = localParams[MediationExtras.CONTENT_URL] as? String

    val gender: Gender? = localParams[MediationExtras.GENDER] as? Gender
    val keyword: String? = localParams[MediationExtras.KEYWORD] as? String
}
