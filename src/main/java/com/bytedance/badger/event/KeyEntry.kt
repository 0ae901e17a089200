/*
 * Pairs an event key and value with the time the entry was recorded.
 */
package com.bytedance.badger.event

internal data class KeyEntry(
    val key: String,
    val value: Any?,
    /**
     * unix毫秒时间戳
     */
    val createTimeMs: Long
)
