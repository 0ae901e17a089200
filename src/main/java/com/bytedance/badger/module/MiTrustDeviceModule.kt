/*
 * Formats each safety-detect answer as a nested JSON object under its own key.
 */
package com.bytedance.badger.module

import org.json.JSONObject

/**
 * Collects the trusted-device answers of the system's safety-detect service into one JSON object.
 */
internal class MiTrustDeviceModule {
    /**
     * Stores one answer under key: the service's value, its code (-1 for a failed call) and a
     * failure message.
     */
    fun putResult(info: JSONObject, key: String, value: String, code: Int, msg: String) {
        // JSONObject.put overwrites, so a second answer under the same key replaces the first.
        info.put(key, JSONObject().put("value", value).put("code", code).put("msg", msg))
    }
}
