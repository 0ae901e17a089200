/*
 * Prints both deltas with separators, e.g. "1,250ms (1,250,000,000ns)".
 */
package com.bytedance.sdk.account.log.util

data class EventTimeDiff(val millis: Long, val nanos: Long) {
    override fun toString() = "${millis.formatWithCommas()}ms (${nanos.formatWithCommas()}ns)"
}
