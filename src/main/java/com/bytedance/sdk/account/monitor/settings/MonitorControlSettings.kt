/*
 * Turns the account_monitor_config setting into a MonitorConfig. It falls back to an optionally
 * registered IAccountMonitorDefaultConfigService when the setting is empty or lacks event_config.
 * The parsed result is exposed through monitorConfig.
 */
package com.bytedance.sdk.account.monitor.settings

import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.service.manager.NullableServiceDelegate
import com.bytedance.sdk.account.settings.BaseSettings
import org.json.JSONObject
import java.util.concurrent.ThreadLocalRandom

object MonitorControlSettings: BaseSettings() {
    const val SETTING_KEY = "account_monitor_config"

    override val settingName: String
        get() = "account_monitor_config"

    /**
     * Chosen randomly once per process on first use, and shared with the default config service's
     * seed.
     */
    val defaultSeed by lazy {
        ThreadLocalRandom.current().nextInt()
    }

    private val defaultConfig by NullableServiceDelegate(IAccountMonitorDefaultConfigService::class.java)

    fun parseMonitorConfig(newConfig: JSONObject?): MonitorConfig? {
        if (newConfig == null || newConfig.length() == 0) {
            return defaultConfig?.defaultMonitorConfig
        }
        newConfig.optJSONObject("event_config")?.let {
            val version = newConfig.optString("config_version", "<no version>")
            val enable = newConfig.optBoolean("enable_monitor_config", true)
            // Without sample_seed, the per-process random seed is used.
            val sampleSeedStr = newConfig.optString(
                "sample_seed",
                defaultSeed.toString()
            )
            // Negative seeds are parsed as signed ints and reinterpreted as unsigned
            val seed = if (sampleSeedStr.startsWith('-')) {
                // For example, "-1" becomes 4294967295u, while "-3000000000" or any unparsable
                // text gives 0u.
                sampleSeedStr.toIntOrNull()?.toUInt() ?: 0u
            } else {
                sampleSeedStr.toUIntOrNull() ?: 0u
            }
            try {
                return MonitorConfig.fromJsonElement(enable, it, seed, version)
            } catch (e: Exception) {
                AccountLog.e("AccountMonitorSettings", "parse monitor config failed", e)
                return null
            }
        }
        return defaultConfig?.defaultMonitorConfig
    }

    val monitorConfig by settingCustom(::parseMonitorConfig)

}
