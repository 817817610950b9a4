/*
 * Base class holding the server parameters and extras Bundles for mediation.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle

abstract class MediationConfiguration(
    val serverParameters: Bundle,
    val mediationExtras: Bundle
)
