/*
 * Pairs a length with its TimeUnit; millis converts it, so 2 SECONDS gives 2000.
 */
package com.bytedance.badger.config

import java.util.concurrent.TimeUnit

data class SimpleDuration(
    val value: Long,
    val unit: TimeUnit
) {
    val millis: Long
        get() = unit.toMillis(value)
}
