/*
 * Answers a request Bundle by its "function" key with result 0 and, for the two known functions, a
 * fixed id or the current lastErrorInfo; any other function gets only the result. lastErrorInfo
 * lives in the companion, so one assignment reaches every instance getInstance returns.
 */
package com.oplus.stability

import android.content.Context
import android.os.Bundle

/** The vendor's system stability service as a device offers it: answers requests with its last error record. */
class OplusStabilityManager private constructor() {
    fun request(bundle: Bundle): Bundle = Bundle().apply {
        putInt("result", 0)
        when (bundle.getString("function")) {
            "getSystemUniqueId" -> putString("getSystemUniqueId", "device-1")
            "getLastErrorInfo" -> putString("getLastErrorInfo", lastErrorInfo)
        }
    }

    companion object {
        var lastErrorInfo = ""

        @JvmStatic
        fun getInstance(context: Context) = OplusStabilityManager()
    }
}
