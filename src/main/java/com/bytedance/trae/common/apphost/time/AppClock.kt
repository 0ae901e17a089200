/*
 * Abstracts wall-clock time in milliseconds and lets callers update its timestamp.
 */
package com.bytedance.trae.common.apphost.time

interface AppClock {
    fun currentTimeMillis(): Long
    fun updateTimestamp(timestampMillis: Long)
}
