/*
 * Loads the downlink reordering settings once, on first use, parses them as JSON and caches the
 * object; each property then reads its field from that cache and falls back to a default. A
 * missing, blank or unparsable config is cached as an empty object, so it is not loaded again and
 * every property returns its default.
 */
package com.bytedance.trae.network

import com.bytedance.news.common.settings.SettingsManager
import org.json.JSONObject

/**
 * 下行消息重排配置，从 settings 拉取。
 * 字段：enable_open, max_buffer_size, max_wait_time_ms
 */
object DownSeqOrderingConfig {
    private const val DEFAULT_MAX_BUFFER_SIZE = 200
    private const val DEFAULT_MAX_WAIT_TIME_MS = 1000

    /**
     * Volatile so that the unlocked first check in parseConfig sees a fully built object.
     */
    @Volatile
    private var cachedConfig: JSONObject? = null

    private val EMPTY_CONFIG = JSONObject()

    /**
     * 是否开启重排
     */
    val isEnabled: Boolean
        get() = parseConfig().optInt("enable_open", 0) == 1

    /**
     * 重排缓冲区最大容量
     */
    val maxBufferSize: Int
        get() {
            val configJson = parseConfig()
            val size = configJson.optInt("max_buffer_size", DEFAULT_MAX_BUFFER_SIZE)
            // Zero or negative values fall back to the default; for example, a max_buffer_size of
            // 0 yields 200.
            return if (size > 0) size else DEFAULT_MAX_BUFFER_SIZE
        }

    /**
     * 最大等待时间（毫秒）
     */
    val maxWaitTimeMs: Long
        get() {
            val configJson = parseConfig()
            val time = configJson.optInt("max_wait_time_ms", DEFAULT_MAX_WAIT_TIME_MS)
            return if (time > 0) time.toLong() else DEFAULT_MAX_WAIT_TIME_MS.toLong()
        }

    private fun parseConfig(): JSONObject {
        cachedConfig?.let { return it }
        // Double-checked locking: the second check inside the lock stops two threads from both
        // loading the settings.
        synchronized(this) {
            cachedConfig?.let { return it }
            val rawConfig = runCatching {
                SettingsManager.obtain(IDownSeqOrderingSettings::class.java)
                    ?.getConfig()
            }.getOrNull()
            if (rawConfig.isNullOrBlank()) {
                cachedConfig = EMPTY_CONFIG
                return EMPTY_CONFIG
            }
            val json = runCatching { JSONObject(rawConfig) }.getOrDefault(EMPTY_CONFIG)
            cachedConfig = json
            return json
        }
    }
}
