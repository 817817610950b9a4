/*
 * Reports the current network as a ConnectionType, or null when it cannot tell. getConnectionType
 * uses NetworkCapabilities on API 23 and up and the deprecated NetworkInfo before that; both give
 * null with no active network or an unmatched transport, and any exception becomes null after a
 * log line. Cellular networks are graded by mapCellularGeneration; the modern path first needs
 * READ_PHONE_STATE and a TelephonyManager and otherwise answers CELLULAR_UNKNOWN, while the legacy
 * path reads the subtype with no permission check.
 */
package com.zalnelia.bluestack.sdk.perf.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.zalnelia.bluestack.util.DebugLog

internal class ConnectionTypeDetector(private val context: Context) {
    private val tag: String = ConnectionTypeDetector::class.java.simpleName

    /**
     * WIRED and WIFI use their names as labels; cellular labels drop the prefix, so CELLULAR_4G
     * reads "4G" and CELLULAR_UNKNOWN reads "UNKNOWN".
     */
    enum class ConnectionType(val label: String) {
        WIRED("WIRED"),
        WIFI("WIFI"),
        CELLULAR_UNKNOWN("UNKNOWN"),
        CELLULAR_2G("2G"),
        CELLULAR_3G("3G"),
        CELLULAR_4G("4G"),
        CELLULAR_5G("5G")
    }

    fun getConnectionType(): ConnectionType? {
        // Checked outside the try, so a missing or unexpected service yields null without a log
        // line.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return null

        // The catch also covers a SecurityException, such as from a missing network-state
        // permission, so callers see null instead of a crash.
        return try {
            // activeNetwork exists only from API 23, hence the split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resolveModernType(connectivityManager)
            } else {
                resolveLegacyType(connectivityManager)
            }
        } catch (ex: Exception) {
            DebugLog.d(tag, "Exception while fetching connection type: ${ex.message}")
            null
        }
    }

    private fun resolveModernType(connectivityManager: ConnectivityManager): ConnectionType? {

        val network = connectivityManager.activeNetwork ?: return null
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return null

        // Checked in this order, so a network carrying both ethernet and wifi transports reports
        // WIRED; a transport matching none, such as Bluetooth alone, gives null.
        return when {
            isWired(capabilities) -> ConnectionType.WIRED
            isWifi(capabilities) -> ConnectionType.WIFI
            isCellular(capabilities) -> {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                getCellularType(telephonyManager)
            }
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    private fun resolveLegacyType(connectivityManager: ConnectivityManager): ConnectionType? {
        val networkInfo = connectivityManager.activeNetworkInfo ?: return null

        // Mobile networks here map NetworkInfo's subtype, which uses the same TelephonyManager
        // network-type values as the modern path.
        return when (networkInfo.type) {
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.WIRED
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            ConnectivityManager.TYPE_MOBILE -> {
                mapCellularGeneration(networkInfo.subtype)
            }
            else -> null
        }
    }

    /**
     * Each of these checks a single transport; a network can carry several, so more than one may
     * be true.
     */
    fun isWired(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun isWifi(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    fun isCellular(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    /**
     * Never returns null. Example: on an LTE network with READ_PHONE_STATE denied it returns
     * CELLULAR_UNKNOWN, and with it granted it returns CELLULAR_4G; dataNetworkType is read on API
     * 24 and up, networkType before that.
     */
    fun getCellularType(telephonyManager: TelephonyManager?): ConnectionType {
        if (telephonyManager == null || !hasPhoneStatePermission()) {
            return ConnectionType.CELLULAR_UNKNOWN
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mapCellularGeneration(telephonyManager.dataNetworkType)
        } else {
            @Suppress("DEPRECATION")
            mapCellularGeneration(telephonyManager.networkType)
        }
    }

    private fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        ) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Maps TelephonyManager network-type values to generations, e.g. HSPAP gives 3G and NR gives
     * 5G; IWLAN is counted with 4G, and NETWORK_TYPE_UNKNOWN or any unlisted value gives
     * CELLULAR_UNKNOWN.
     */
    private fun mapCellularGeneration(networkType: Int): ConnectionType {
        return when (networkType) {
            // 2G (GPRS, EDGE, CDMA, 1xRTT, IDEN)
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM -> ConnectionType.CELLULAR_2G

            // 3G (UMTS, HSDPA, HSUPA, HSPA, EVDO)
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> ConnectionType.CELLULAR_3G

            // 4G (LTE)
            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN,
            // LTE carrier aggregation, no public constant
            19 -> ConnectionType.CELLULAR_4G

            // 5G (NR)
            TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.CELLULAR_5G

            else -> ConnectionType.CELLULAR_UNKNOWN
        }
    }

}
