/*
 * Turns a schema URI into a map, copying the bdhm_bid and bdhm_pid query values under the keys bid
 * and pid.
 */
@file:JvmName("AnniexMonitorUtilsUriParamsFinderKt")

package com.bytedance.salamander.anniex

import com.bytedance.rts.foundation.RTSMap
import com.bytedance.rts.foundation.set

fun findSchemaQueryParams(schema: String?): Map<String, String> {
    val map = RTSMap<String, String>()
    if (schema == null) {
        return map
    }
    val uri = AnnieXUri.createUri(schema) ?: return map

    val bid = uri.getQueryParameter("bdhm_bid")
    // Missing or empty values are skipped, so the map holds zero to two entries.
    if (bid?.isNotEmpty() == true) {
        map["bid"] = bid
    }

    val pid = uri.getQueryParameter("bdhm_pid")
    if (!pid.isNullOrEmpty()) {
        map["pid"] = pid
    }

    return map
}
