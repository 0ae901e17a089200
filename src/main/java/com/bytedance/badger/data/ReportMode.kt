/*
 * Closed set of reporting modes: four stateless singletons and two timeout modes that carry a
 * millisecond limit checked when built.
 */
package com.bytedance.badger.data

/**
 * 上报模式
 */
sealed class ReportMode {
    /**
     * 从缓存获取模式
     */
    object Cached : ReportMode()

    /**
     * 预加载模式
     */
    object Preload : ReportMode()

    /**
     * 超时模式
     *
     * @param timeoutMs 超时时间（毫秒），必须大于 0
     */
    data class Timeout(val timeoutMs: Int) : ReportMode() {
        /**
         * require throws IllegalArgumentException, so Timeout(0) or a negative value fails at
         * construction.
         */
        init {
            require(timeoutMs > 0) { "timeoutMs must be greater than 0" }
        }
    }

    /**
     * 超时+重试模式
     *
     * @param timeoutMs 超时时间（毫秒），必须大于 0
     */
    data class TimeoutWithRetry(val timeoutMs: Int) : ReportMode() {
        init {
            require(timeoutMs > 0) { "timeoutMs must be greater than 0" }
        }
    }

    /**
     * 完整采集模式
     */
    object Complete : ReportMode()

    /**
     * 获取报告模式
     */
    object GetReport : ReportMode()
}
