// Stand-in for the open SDK's event: a name with its values, flushed to the log (no collection server).
package com.bytedance.sdk.open.aweme.commonbase

import android.util.Log
import org.json.JSONObject

class OpenEvent private constructor(private val name: String, private val params: JSONObject) {
    fun flush() {
        Log.i("OpenEvent", "$name $params")
    }

    class Builder(private val name: String) {
        private val params = JSONObject()

        fun kv(key: String, value: Any?) = apply { params.putOpt(key, value) }

        fun build() = OpenEvent(name, params)
    }
}
