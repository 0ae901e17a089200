/*
 * Supplies the account SDK's built-in monitoring configuration: a fixed table mapping event names
 * to EventConfig entries. A small builder DSL runs a block against ConfigBuilder, which owns one
 * MonitorConfig. Each EventConfig is created with that same config before being registered on it.
 * The table is built once, on the first read of defaultMonitorConfig.
 */
package com.bytedance.sdk.account.monitor

import com.bytedance.sdk.account.monitor.settings.EventConfig
import com.bytedance.sdk.account.monitor.settings.IAccountMonitorDefaultConfigService
import com.bytedance.sdk.account.monitor.settings.MonitorConfig

class AccountMonitorDefaultConfigServiceImpl : IAccountMonitorDefaultConfigService {
    /**
     * Entries that don't name sampleRate or monitorVer keep EventConfig's own defaults;
     * forbidden() sets a rate of 0, and sampleRate(n) also sets monitorVer to 0.
     */
    override val defaultMonitorConfig: MonitorConfig by lazy {
        buildConfig {
            addEventConfig(
                "bd_ticket_guard_downstream_use_ticket_fail" to EventConfig(config, sampleRate = 100, monitorVer = 0, autoEvent = true),
                "bd_ticket_guard_downstream_use_ticket_fail_no_sign" to sampleRate(1000),
                "bd_ticket_guard_use_ticket_fail" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_use_ticket_fail_no_sign" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_create_signature" to EventConfig(config, sampleRate = 1000, monitorVer = 0),
                "bd_ticket_guard_add_get_ticket_headers" to forbidden(),
                "bd_ticket_guard_add_use_ticket_headers" to forbidden(),
                "bd_ticket_guard_full_path" to EventConfig(config, sampleRate = 20, monitorVer = 1, autoEvent = true),
                "passport_full_path" to EventConfig(config, sampleRate = 20, monitorVer = 1, autoEvent = true),
                "passport_get_identity_token_from_cache" to EventConfig(config, sampleRate = 1000, monitorVer = 0),
                "bd_ticket_guard_get_private_key" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_response_track" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_request_track" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_remote_error" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_remote_error_critical" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_static_sign_remote_error" to EventConfig(config, autoEvent = true),
                "bd_ticket_guard_attest_sign_remote_error" to EventConfig(config, autoEvent = true),
            )
        }
    }

    private fun buildConfig(build: ConfigBuilder.() -> Unit): MonitorConfig {
        // toUInt reinterprets the bits of defaultSeed, so a negative seed wraps, e.g. -1 becomes
        // 4294967295.
        val builder = ConfigBuilder(defaultSeed.toUInt())
        // The block runs with the builder as receiver, so config, sampleRate, forbidden and
        // addEventConfig inside it resolve to this builder.
        builder.build()
        return builder.config
    }

    class ConfigBuilder(seed: UInt) {
        val config = MonitorConfig(true, seed, "<account default>")

        fun sampleRate(sampleRate: Int): EventConfig {
            return EventConfig(config, sampleRate = sampleRate, monitorVer = 0)
        }

        fun forbidden(): EventConfig {
            return EventConfig(config, sampleRate = 0)
        }

        /**
         * Registers the pairs on the builder's config in argument order.
         */
        fun addEventConfig(vararg eventConfigs: Pair<String, EventConfig>) {
            for (pair in eventConfigs) {
                val (event, eventConfig) = pair
                config.addEventConfig(event, eventConfig)
            }
        }
    }
}
