/*
 * Collects ad targeting values set from Unity and turns them into a RequestOptions. The
 * RequestOptions is built on the first read of requestOptions and reused after that. Once it
 * exists, later changes to the fields are not reflected until destroy clears the cache and resets
 * every field to its default. getMNGPreference and printRequestOptions both read through that
 * cached object, and every read of requestOptions also prints it.
 */
package com.zalnelia.bluestack.unity

import android.content.Context
import android.location.Location
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.util.Gender
import com.zalnelia.bluestack.util.Preference

class UnityRequestOptions(private val context: Context) {
    var age: Int = -1
    var location: Location? = null
        private set
    var consentFlag: Int = 0
        private set
    var language: String? = null
    var keyword: String? = null
    var contentUrl: String? = null
    var gender: Gender = Gender.GenderUnknown

    private var cachedRequestOptions: RequestOptions? = null

    /**
     * Location and its consent flag can only be set together, because both setters are private.
     */
    fun setLocation(location: Location?, consentFlag: Int) {
        this.location = location
        this.consentFlag = consentFlag
    }
    val requestOptions: RequestOptions
        get() {
            if (cachedRequestOptions == null) {
                // The fields are captured at this moment, and the second argument is always the
                // literal 0.
                cachedRequestOptions = RequestOptions(
                    context,
                    0,
                    age,
                    consentFlag,
                    location,
                    language,
                    keyword,
                    contentUrl,
                    gender
                )
            }
            printRequestOptions()

            return cachedRequestOptions!!
        }

    fun getMNGPreference(): Preference {
        return requestOptions.toPreference()
    }

    /**
     * The cache is cleared along with the fields, so the next requestOptions read rebuilds from
     * the defaults: age -1, consent 0, unknown gender and null for the rest.
     */
    fun destroy() {
        cachedRequestOptions = null
        age = -1
        location = null
        consentFlag = 0
        language = null
        keyword = null
        contentUrl = null
        gender = Gender.GenderUnknown
    }

    fun printRequestOptions() {
        cachedRequestOptions?.let { options ->
            println("RequestOptions:")
            println("  Age: ${options.toPreference().age}")
            println("  Consent Flag: ${options.toPreference().consentFlag}")
            println("  Location: ${options.toPreference().location}")
            println("  Language: ${options.toPreference().language}")
            println("  Keyword: ${options.toPreference().keyword}")
            println("  Content URL: ${options.toPreference().contentUrl}")
            println("  Gender: ${options.toPreference().gender}")
        } ?: println("RequestOptions: Not created yet.")
    }
}
