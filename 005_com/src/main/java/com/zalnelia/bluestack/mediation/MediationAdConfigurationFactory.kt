/*
 * Builds a NativeAdMediationConfiguration from raw server parameters and optional user
 * preferences. Server parameters are copied into one Bundle as strings. Targeting preferences go
 * into a second extras Bundle keyed by MediationExtras names. The AdChoices position is reduced to
 * 1, 2, 3 or 4 before it goes into a NativeAdPreference.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle
import com.zalnelia.bluestack.nativead.NativeAdPreference
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Preference
import org.json.JSONObject

object MediationAdConfigurationFactory {

    fun nativeAdMediationConfiguration(
        parameters: HashMap<String, String>,
        preference: Preference?,
        shouldReturnUrlsForImageAsset: Boolean = true
    ): NativeAdMediationConfiguration {
        return NativeAdMediationConfiguration(
            serverParameters = serverParameters(parameters),
            mediationExtras = mediationExtras(preference),
            nativeAdPreference = NativeAdPreference(
                getAdChoicePosition(preference),
                shouldReturnUrlsForImageAsset
            )
        )
    }

    private fun serverParameters(parameters: HashMap<String, String>): Bundle {
        return Bundle().apply {
            parameters.forEach {
                putString(it.key, it.value)
            }
        }
    }


    /**
     * A null preference gives an empty Bundle. Otherwise the language, keyword, gender, location
     * and content URL keys are always written, and age is written only when it isn't -1.
     */
    private fun mediationExtras(preference: Preference?): Bundle {
        val bundle = Bundle()

        preference?.let {
            if (it.age != -1) {
                bundle.putString(MediationExtras.AGE, "${it.age}")
            }
            bundle.putString(MediationExtras.LANGUAGE, it.language)
            bundle.putString(MediationExtras.KEYWORD, it.keyword)
            bundle.putString(
                MediationExtras.GENDER, when (it.gender) {
                    Gender.GenderMale -> MediationExtras.GENDER_MALE
                    Gender.GenderFemale -> MediationExtras.GENDER_FEMALE
                    else -> MediationExtras.GENDER_UNKONOWN
                }
            )

            // Location is sent as a JSON string. A location of 48.85, 2.35 gives
            // {"lat":48.85,"lon":2.35}, and no location gives {}.
            val location = JSONObject().apply {
                it.location?.let {
                    put(MediationExtras.LAT, it.latitude)
                    put(MediationExtras.LON, it.longitude)
                }
            }
            bundle.putString(MediationExtras.LOCATION, "$location")

            bundle.putString(MediationExtras.CONTENT_URL, it.contentUrl)
        }

        return bundle
    }

    // Positions 1, 2 and 3 are kept; anything else falls back to 4
    private fun getAdChoicePosition(preference: Preference?): Int {
        // A null preference also falls back to 4 through the elvis operator.
        return when (preference?.adChoicePosition ?: 4) {
            1 -> 1
            3 -> 3
            2 -> 2
            else -> 4
        }
    }
}
