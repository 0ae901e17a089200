/*
 * Holds the real-time manager's feature switches and one TTL value as an immutable data class
 * whose constructor defaults act as the built-in configuration. parseFromJson turns a server JSON
 * object into a new instance, taking each field absent from the JSON from a caller-supplied
 * default config, so a partial payload overrides only the keys it carries. toMonitorParams
 * flattens the same eight fields into key/value pairs using the same snake_case keys as the JSON.
 * toMonitorParamsMap wraps those pairs in a map, so monitoring events can report the configuration
 * in force.
 */
package com.bytedance.sdk.account.time

import com.bytedance.sdk.account.log.AccountLog
import org.json.JSONObject
import kotlin.jvm.JvmStatic

/**
 * 实时时间管理器配置参数
 *
 * @property configDescription 配置描述
 * @property enableRealTimeManager 是否启用实时时间管理器，默认 true
 * @property enableUseSystemTimeIfOnSync 同步时是否优先使用系统时间，默认 false
 * @property enableUseSystemTimeIfOnSyncWhenNoRecord 无记录时同步是否优先使用系统时间，默认 true
 * @property enableReflectSystemApi 是否启用反射系统API获取时间，默认 true
 * @property enableReflectSystemApiWhenNoRecord 无记录时反射系统API，默认 false
 * @property enableExternalTimeSource 是否启用外部时间源，默认 false
 * @property systemReflectTimestampTtlMs 系统时间戳有效期（毫秒），默认600000ms
 */
data class RealTimeManagerConfig(
    val configDescription: String = "Default",
    val enableRealTimeManager: Boolean = true,
    val enableUseSystemTimeIfOnSync: Boolean = false,
    val enableUseSystemTimeIfOnSyncWhenNoRecord: Boolean = true,
    val enableReflectSystemApi: Boolean = true,
    val enableReflectSystemApiWhenNoRecord: Boolean = false,
    val enableExternalTimeSource: Boolean = false,
    val systemReflectTimestampTtlMs: Long = 600000L
) {
    companion object {
        const val CONFIG_KEY = "real_time_manager_config"

        /**
         * 从JSON解析配置
         * @param json 服务端下发的JSON配置，为null时返回默认配置
         * @param defaultConfig 默认配置，JSON中缺失的字段取其值
         * @return 解析成功返回新配置，null返回defaultConfig
         */
        @JvmStatic
        fun parseFromJson(
            json: JSONObject?,
            defaultConfig: RealTimeManagerConfig
        ): RealTimeManagerConfig {
            // A null payload returns the given defaultConfig instance itself rather than a copy,
            // leaving every field at the caller's values.
            json ?: return defaultConfig

            // Logs the whole raw payload before any field is read, so malformed values still show
            // up in the log.
            AccountLog.d("RealTimeManagerConfig", "parseFromJson: $json")

            // Wraps optBoolean over the already non-null json so each flag lookup below stays
            // short; a key that is absent or can't be read as a boolean yields the supplied
            // default.
            val optBoolean: (String, Boolean) -> Boolean = { key, defaultValue ->
                json.optBoolean(key, defaultValue)
            }

            // Each field is read independently with its defaultConfig value as fallback, e.g.
            // {"enable_external_time_source": true} gives enableExternalTimeSource = true, while
            // systemReflectTimestampTtlMs stays at the default's value (600000 for a
            // default-constructed config) and every other flag copies defaultConfig.
            return RealTimeManagerConfig(
                configDescription = json.optString("config_description", defaultConfig.configDescription),
                enableRealTimeManager = optBoolean(
                    "enable_real_time_manager",
                    defaultConfig.enableRealTimeManager
                ),
                enableUseSystemTimeIfOnSync = optBoolean(
                    "enable_use_system_time_if_on_sync",
                    defaultConfig.enableUseSystemTimeIfOnSync
                ),
                enableUseSystemTimeIfOnSyncWhenNoRecord = optBoolean(
                    "enable_use_system_time_if_on_sync_when_no_record",
                    defaultConfig.enableUseSystemTimeIfOnSyncWhenNoRecord
                ),
                enableReflectSystemApi = optBoolean(
                    "enable_reflect_system_api",
                    defaultConfig.enableReflectSystemApi
                ),
                enableReflectSystemApiWhenNoRecord = optBoolean(
                    "enable_reflect_system_api_when_no_record",
                    defaultConfig.enableReflectSystemApiWhenNoRecord
                ),
                enableExternalTimeSource = optBoolean(
                    "enable_external_time_source",
                    defaultConfig.enableExternalTimeSource
                ),
                systemReflectTimestampTtlMs = json.optLong(
                    "system_reflect_timestamp_ttl_ms",
                    defaultConfig.systemReflectTimestampTtlMs
                ),
            )
        }
    }

    /**
     * 获取监控参数数组
     */
    fun toMonitorParams(): Array<Pair<String, Any>> = arrayOf(
        "config_description" to configDescription,
        "enable_real_time_manager" to enableRealTimeManager,
        "enable_use_system_time_if_on_sync" to enableUseSystemTimeIfOnSync,
        "enable_use_system_time_if_on_sync_when_no_record" to enableUseSystemTimeIfOnSyncWhenNoRecord,
        "enable_reflect_system_api" to enableReflectSystemApi,
        "enable_reflect_system_api_when_no_record" to enableReflectSystemApiWhenNoRecord,
        "enable_external_time_source" to enableExternalTimeSource,
        "system_reflect_timestamp_ttl_ms" to systemReflectTimestampTtlMs
    )

    /**
     * 获取监控参数Map
     */
    fun toMonitorParamsMap(): Map<String, Any> = mapOf(*toMonitorParams())
}
