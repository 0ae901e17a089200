/*
 * Declares one method that takes a log type and a map of nullable result values.
 */
package com.bytedance.salamander.anniex

interface IHeimdallr {
    fun monitorCommonLog(logType: String, result: Map<String, Any?>)
}
