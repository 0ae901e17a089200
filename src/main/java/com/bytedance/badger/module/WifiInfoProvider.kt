/*
 * Reads the SSID and BSSID of the current Wi-Fi connection and returns them as a map keyed "1" and
 * "2". A missing WifiManager gives failure -999; any throwable while reading is logged and gives
 * -1000.
 */
package com.bytedance.badger.module

import android.content.Context
import android.net.wifi.WifiManager
import com.bm.badgervi.pairsToMap
import com.bytedance.badger.BadgerLog
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData

internal class WifiInfoProvider:FeatureGatedModule() {
    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        val applicationContext = context.applicationContext
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        wifiManager ?: return BadgerResult.Failure(-999, "wifiManager not available")
        return try {
            val wifiInfo = wifiManager.connectionInfo
            // Both values stay null when connectionInfo is null, and they are still returned as a
            // success.
            val name = wifiInfo?.ssid
            val address = wifiInfo?.bssid
            BadgerResult.Success(pairsToMap("1" to name, "2" to address).toBadgerData())
        } catch (t: Throwable) {
            BadgerLog.error("WifiInfoProvider", "getInfo: failed", t)
            BadgerResult.Failure(-1000, "error: ${t}")
        }
    }
}
