/*
 * Thin static forwards to AppLog. reportEvent's params default to null, so an event can be sent
 * without parameters.
 */
package com.bytedance.trae.applog.api

import com.bytedance.applog.AppLog
import org.json.JSONObject

/**
 * The app's analytics entry: events, the device id and the A/B version go through AppLog, which
 * InitAppLog starts.
 */
object IApplog {
    fun reportEvent(event: String, params: JSONObject? = null) {
        AppLog.onEventV3(event, params)
    }

    fun getDeviceId(): String = AppLog.getDid()

    fun setExternalAbVersionFromSettings(vid: String) {
        AppLog.setExternalAbVersion(vid)
    }
}
