package com.zalnelia.bluestack.mediation

import android.os.Bundle

/**
 * Subclasses pass both bundles through as given.
 */
abstract class MediationConfiguration(

    /* serverParameters - Parameters fetched from the mediation ad server. */
    val serverParameters: Bundle,

    /* mediationExtras - Extra objects provided for mediation. */
    val mediationExtras: Bundle
)
