/*
 * Acts as a process-wide registry that creates each shared SDK service on first request and
 * returns that same cached instance afterwards, keeping each one in a private nullable field. The
 * dispatcher config repository is the one composed object: it wraps a DataStore file, a
 * DispatcherApi and the AdSharedPreferences instance that getSharedPreferences returns, so both
 * paths share one preferences object. The dispatcherConfig property is a plain mutable value that
 * ad loaders read when they look up placements.
 */
package com.zalnelia.bluestack

import android.content.Context
import androidx.annotation.Keep
import androidx.datastore.core.DataStoreFactory
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore
import com.zalnelia.bluestack.initialization.MediationAdaptersInitializer
import com.zalnelia.bluestack.internal.config.DispatcherApi
import com.zalnelia.bluestack.internal.config.DispatcherConfig
import com.zalnelia.bluestack.internal.config.DispatcherConfigRepository
import com.zalnelia.bluestack.internal.config.DispatcherConfigStorage
import com.zalnelia.bluestack.mediation.MediationAdapterFactory
import com.zalnelia.bluestack.privacy.PrivacySettings
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.AdvertisingIdProvider
import com.zalnelia.bluestack.util.MediationEnvironment
import java.io.File

@Keep
object DependencyProvider {
    private var _privacySettings: PrivacySettings? = null

    private var _advertisingIdProvider: AdvertisingIdProvider? = null

    private var _mediationAdapterFactory: MediationAdapterFactory? = null

    private var _dispatcherConfigRepository: DispatcherConfigRepository? = null

    private var adSharedPreferences: AdSharedPreferences? = null

    private var _presenterStore: AdPresenterStore? = null

    /**
     * Starts out with an empty placement list, so lookups find no placements until some other code
     * assigns a loaded config.
     */
    var dispatcherConfig: DispatcherConfig = DispatcherConfig(placements = emptyList())

    @JvmStatic
    fun getMediationAdapterFactory(): MediationAdapterFactory {
        if (_mediationAdapterFactory == null) {
            _mediationAdapterFactory = MediationAdapterFactory(MediationEnvironment())
        }
        return _mediationAdapterFactory!!
    }

    fun getPrivacySettings(): PrivacySettings {
        if (_privacySettings == null) {
            _privacySettings = PrivacySettings()
        }
        return _privacySettings!!
    }

    fun getAdvertisingIdProvider(): AdvertisingIdProvider {
        if (_advertisingIdProvider == null) {
            _advertisingIdProvider = AdvertisingIdProvider()
        }
        return _advertisingIdProvider!!
    }

    /**
     * Only the context from the first call builds the instance; later calls ignore their argument
     * and return the cached object.
     */
    fun getSharedPreferences(context: Context): AdSharedPreferences {
        if (adSharedPreferences == null) {
            adSharedPreferences = AdSharedPreferences.newInstance(context)
        }
        return adSharedPreferences!!
    }

    /**
     * The DataStore is stored in dispatcher_config.pb under the app cache directory and serialized
     * through DispatcherConfigStorage; it is built only once, together with the repository.
     */
    fun getDispatcherConfigRepository(context: Context): DispatcherConfigRepository {
        if (_dispatcherConfigRepository == null) {
            val dataStore = DataStoreFactory.create(
                serializer = DispatcherConfigStorage,
                produceFile = { File(context.cacheDir.path + "/dispatcher_config.pb") }
            )
            _dispatcherConfigRepository =
                DispatcherConfigRepository(dataStore, DispatcherApi(), getSharedPreferences(context))
        }
        return _dispatcherConfigRepository!!
    }

    /**
     * Unlike the other getters, this returns a new initializer on every call instead of caching
     * one.
     */
    fun getMediationAdaptersInitializer(): MediationAdaptersInitializer {
        return MediationAdaptersInitializer()
    }

    fun getAdPresenterStore(): AdPresenterStore {
        if (_presenterStore == null) {
            _presenterStore = AdPresenterStore()
        }
        return _presenterStore!!
    }
}
