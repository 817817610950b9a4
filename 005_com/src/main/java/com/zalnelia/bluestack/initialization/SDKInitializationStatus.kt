package com.zalnelia.bluestack.initialization

/**
 * Class that holds SDK initialization status information.
 */
class SDKInitializationStatus(val mediationAdapterStatusMap: Map<String, MediationAdapterStatus> = emptyMap())
