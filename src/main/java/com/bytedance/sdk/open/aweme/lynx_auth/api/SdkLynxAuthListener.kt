/*
 * Receives the outcome of a Lynx authorization; only the failure callback is declared to throw
 * JSONException.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.api

import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import org.json.JSONException

interface SdkLynxAuthListener {
    fun onAuthSucceed(response: LynxAuth.Response)

    @Throws(JSONException::class)
    fun onAuthFailed(response: LynxAuth.Response)
}
