// Stand-in for the account (passport) SDK's response base: success, error code and messages of a passport answer.
package com.bytedance.sdk.account.api.call

import org.json.JSONObject

open class BaseApiResponse(
    @JvmField var success: Boolean = false,
    @JvmField var error: Int = 0,
) {
    @JvmField var errorMsg: String? = null
    @JvmField var mDetailErrorMsg: String? = null
    @JvmField var mDetailErrorCode: Int = 0

    /** The whole answer of the passport host. */
    @JvmField var result: JSONObject? = null

    internal fun fill(json: JSONObject?, failure: Throwable?) {
        result = json
        val data = json?.optJSONObject("data")
        success = failure == null && json?.optString("message") == "success"
        error = if (success) 0 else data?.optInt("error_code", -1) ?: -1
        errorMsg = data?.optString("description")?.takeIf { it.isNotEmpty() } ?: failure?.message
        mDetailErrorMsg = data?.optString("description")
    }
}
