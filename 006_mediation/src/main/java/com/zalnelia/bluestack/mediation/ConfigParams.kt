/*
 * Holds the parameter keys ParamUtils reads to force an ad's size.
 */
package com.zalnelia.bluestack.mediation

object ConfigParams {
    const val forceSizeHeight = "forceSizeHeight"

    const val forceSizeWidth = "forceSizeWidth"
}
