/*
 * Both vendor readers share readSettings and differ only in the two Settings.Global keys they
 * pass.
 */
package com.bytedance.badger.oaid

import android.content.Context
import android.provider.Settings

/**
 * Reads the OAID that Huawei and Honor systems publish in global settings, with its
 * limit-tracking flag.
 */
object OaidAdapterHelper {

    fun huaweiOaid(context: Context): OaidInfo? = readSettings(context, "pps_oaid", "pps_track_limit")

    fun honorOaid(context: Context): OaidInfo? = readSettings(context, "oaid", "oaid_limit_state")

    private fun readSettings(context: Context, idKey: String, limitKey: String): OaidInfo {
        val resolver = context.contentResolver
        return OaidInfo().apply {
            vendor = Settings.Global.getString(resolver, idKey)
            // Only the exact string "true" sets limit; null or any other value, "1" included,
            // gives false. vendor stays null when its key is not set.
            limit = Settings.Global.getString(resolver, limitKey) == "true"
        }
    }
}
