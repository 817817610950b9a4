package com.zalnelia.bluestack.initialization.criteo

import com.zalnelia.bluestack.initialization.AdapterInitializer
import com.zalnelia.bluestack.initialization.ProviderAdapterInitializer

/**
 * Initializer of the "criteo" init entry. No Criteo SDK is part of this project, so the adapter is
 * reported NOT_READY, as AdapterInitializerFactory reports any adapter that is absent.
 */
class CriteoAdapterInitializer : AdapterInitializer by ProviderAdapterInitializer("criteo", "criteo isn't found")
