package com.bytedance.badger.utils

import com.bytedance.applog.IDataObserver
import com.bytedance.badger.BadgerDidReadyCallback
import org.json.JSONObject

internal class IdLoadedObserver(
    private val deviceIdGetter: () -> String,
    private val callback: BadgerDidReadyCallback
) : IDataObserver {
    override fun onIdLoaded(
        deviceId: String?,
        installId: String?,
        ssid: String?
    ) {
        notifyDeviceId(deviceId)
    }

    override fun onRemoteIdGet(
        requestSuccess: Boolean,
        prevDeviceId: String?,
        deviceId: String?,
        installId: String?,
        ssId: String?,
        prevSSId: String?,
        clientUDID: String?
    ) {
        // An empty remote device id falls back to the previous one, so "" with a previous "abc"
        // gives "abc".
        val fallback = deviceId?.takeIf { it.isNotEmpty() } ?: prevDeviceId
        notifyDeviceId(fallback)
    }

    override fun onRemoteConfigGet(requestSuccess: Boolean, config: JSONObject?) = Unit

    override fun onRemoteAbConfigGet(requestSuccess: Boolean, config: JSONObject?) = Unit

    override fun onAbVidsChange(vids: String?, extVids: String?) = Unit

    private fun notifyDeviceId(id: String?) {
        // A null or empty id falls back to deviceIdGetter. The callback fires only for a non-empty
        // result, so it never receives an empty id.
        val finalId = if (id.isNullOrEmpty()) deviceIdGetter() else id
        if (finalId.isNotEmpty()) {
            DeviceIdObserver.notifyDidReady(callback, finalId)
        }
    }
}
