package com.zalnelia.bluestack

import android.content.Context
import android.location.Location
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Preference

/**
 * [RequestOptions] holds information passed along with an ad request, such as
 * targeting data, privacy choice or the content URL where the ad will be shown.
 */
class RequestOptions constructor (
    context: Context,
    adChoicePosition: Int = 0,
    age: Int = -1,
    consentFlag: Int = 0,
    location: Location? = null,
    language: String? = null,
    keyword: String? = null,
    contentUrl: String? = null,
    gender: Gender = Gender.GenderUnknown
    ) {

    private var preference: Preference = Preference()

    /**
     * Every constructor value, including defaults such as age -1 and GenderUnknown, is copied in.
     * Location goes through setLocation together with consentFlag and context.
     */
    init {
        preference.age = age
        preference.setLocation(location, consentFlag, context)
        preference.language = language
        preference.setKeyword(keyword)
        preference.contentUrl = contentUrl
        preference.gender = gender
        preference.adChoicePosition = adChoicePosition
    }

    /**
     * Returns the same instance each time, so changes made to it also change this RequestOptions.
     */
    fun toPreference() : Preference{
        return preference
    }
}
