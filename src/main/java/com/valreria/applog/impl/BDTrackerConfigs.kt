/*
 * Builds the tracking SDK's endpoint configuration and installs a sensitive-data interceptor on an
 * InitConfig. uriConfig picks the install environment from its flag and points sending, real-time
 * and settings traffic at fixed hosts. configSensitiveApi replaces the default interceptor so that
 * lookups of device identifiers return no real device data.
 */
package com.valreria.applog.impl

import android.net.wifi.WifiInfo
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.bdinstall.Env
import com.bytedance.bdinstall.sensitive.DefaultSensitiveInterceptor
import java.net.NetworkInterface
import java.util.Enumeration

object BDTrackerConfigs {
    /**
     * Only public entry to the URI setup. A true boe selects Env.CHINA_BOE and false selects
     * Env.CHINA, and both share the same three URIs.
     */
    fun uriConfig(boe: Boolean): UriConfig {
        return getUriConfig(boe)
    }

    private fun getUriConfig(boe: Boolean): UriConfig {
        return UriConfig.Builder()
            .setInstallEnv(
                if (boe) Env.CHINA_BOE else Env.CHINA
            )
            .setSendUris(
                arrayOf(
                    "https://log.app.example/service/2/app_log/"
                )
            )
            .setRealUris(
                arrayOf(
                    "https://rtlog.app.example/service/2/app_log/"
                )
            )
            .setSettingUri("https://log.app.example/service/2/log_settings/")
            .build()
    }

    /**
     * Assigning the property replaces whatever interceptor config held before, so any interceptor
     * set earlier on this config is discarded.
     */
    fun configSensitiveApi(config: InitConfig) {
        // Hand out empty or placeholder values instead of real device identifiers
        config.defaultSensitiveInterceptor = object : DefaultSensitiveInterceptor() {
            override fun getDeviceId(): String? {
                return ""
            }

            // The serial gets a fixed marker string rather than null, unlike the SIM serial below.
            override fun getSerial(): String? {
                return "not_available"
            }

            override fun getSSID(info: WifiInfo?): String? {
                return ""
            }

            override fun getMacAddress(info: WifiInfo?): String? {
                return ""
            }

            override fun getConnectionInfo(): WifiInfo? {
                return null
            }

            override fun getNetworkInterfaces(): Enumeration<NetworkInterface>? {
                return null
            }

            override fun getHardwareAddress(networkInterface: NetworkInterface?): ByteArray {
                return "".toByteArray(Charsets.UTF_8)
            }

            override fun getSimSerialNumber(): String? {
                return null
            }

            // Every slot index returns null, so no slot's MEID or IMEI is read.
            override fun getMeidByIndex(slotIndex: Int): String? {
                return null
            }

            override fun getImeiByIndex(slotIndex: Int): String? {
                return null
            }
        }
    }
}
