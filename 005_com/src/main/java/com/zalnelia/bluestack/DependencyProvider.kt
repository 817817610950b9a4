/*
 * Acts as a process-wide registry for the SDK's services and the current placement config. Each
 * caching getter below creates its service on first use and hands back that same object
 * afterwards, so callers share state such as privacy choices and stored preferences. The config
 * repository is built on top of the shared-preferences instance.
 */
package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.Keep
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore
import com.zalnelia.bluestack.initialization.AdapterInitManager
import com.zalnelia.bluestack.internal.config.ConfigSerializer
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.internal.config.DispatcherConfigRepository
import com.zalnelia.bluestack.internal.config.DispatcherApi
import com.zalnelia.bluestack.mediation.AdapterFactory
import com.zalnelia.bluestack.privacy.PrivacyPreferences
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.AdvertisingIdProvider
import com.zalnelia.bluestack.util.ReflectionHelper
import java.io.File

@Keep
object DependencyProvider {

    /**
     * Starts with no placements, so createAdsFactoryForPlacement finds nothing and builds plain
     * factories until this is replaced.
     */
    var dispatcherConfig: DispatcherConfig = DispatcherConfig(placements = emptyList())

    private var cachedPrivacySettings: PrivacyPreferences? = null
    private var cachedAdvertisingIdProvider: AdvertisingIdProvider? = null
    private var cachedMediationAdapterFactory: AdapterFactory? = null
    private var cachedDispatcherConfigRepository: DispatcherConfigRepository? = null
    private var cachedAdSharedPreferences: AdSharedPreferences? = null
    private var cachedPresenterStore: AdPresenterStore? = null

    @JvmStatic
    fun getMediationAdapterFactory(): AdapterFactory {
        if (cachedMediationAdapterFactory == null) {
            // Built once around a ReflectionHelper and reused by every later caller.
            cachedMediationAdapterFactory = AdapterFactory(ReflectionHelper())
        }
        return cachedMediationAdapterFactory!!
    }

    fun getPrivacySettings(): PrivacyPreferences {
        if (cachedPrivacySettings == null) {
            cachedPrivacySettings = PrivacyPreferences()
        }

        return cachedPrivacySettings!!
    }

    fun getAdvertisingIdProvider(): AdvertisingIdProvider {
        if (cachedAdvertisingIdProvider == null) {
            cachedAdvertisingIdProvider = AdvertisingIdProvider()
        }

        return cachedAdvertisingIdProvider!!
    }

    fun getSharedPreferences(context: Context): AdSharedPreferences {
        if (cachedAdSharedPreferences == null) {
            // The context only matters on the first call; later calls return the existing instance
            // whatever context they pass.
            cachedAdSharedPreferences = AdSharedPreferences.newInstance(context)
        }

        return cachedAdSharedPreferences!!
    }

    fun getDispatcherConfigRepository(context: Context): DispatcherConfigRepository {
        if (cachedDispatcherConfigRepository == null) {
            // The DataStore stores the config through ConfigSerializer in dispatcher_config.pb
            // inside the cache directory of the context passed on the first call. Building the
            // repository also calls getSharedPreferences, so doing this first ties the preferences
            // instance to the same context.
            cachedDispatcherConfigRepository = DispatcherConfigRepository(
                DataStoreFactory.create(
                    serializer = ConfigSerializer.instance as Serializer<DispatcherConfig>,
                    produceFile = { File("${context.cacheDir.path}/dispatcher_config.pb") }
                ),
                DispatcherApi(),
                getSharedPreferences(context)
            )
        }

        return cachedDispatcherConfigRepository!!
    }

    fun getMediationAdaptersInitializer(): AdapterInitManager {
        // Not cached: each call returns a new manager, unlike the other getters.
        return AdapterInitManager()
    }

    fun getAdPresenterStore(): AdPresenterStore {
        if (cachedPresenterStore == null) {
            cachedPresenterStore = AdPresenterStore()
        }

        return cachedPresenterStore!!
    }
}
