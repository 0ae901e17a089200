/*
 * Declares the entry point that starts a Lynx authorization from an activity and reports the
 * outcome through the given listener.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.api

import android.app.Activity
import com.bytedance.sdk.open.aweme.core.api.IOpenApi
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import org.json.JSONException

interface SdkLynxAuthApi : IOpenApi {

    /**
     * Implementations may throw JSONException while handling the request.
     */
    @Throws(JSONException::class)
    fun lynxAuth(activity: Activity, request: LynxAuth.Request, listener: SdkLynxAuthListener)
}
