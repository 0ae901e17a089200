// Stand-in for the open SDK's authorisation services the API routes a request to: on the phone number (mobile, auth
// types 1/2) and on the SDK's own page (external, type 3). Implementations register with OpenServiceManager.
package com.bytedance.sdk.open.aweme.core.service

import android.app.Activity
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.commonbase.RequestContext
import org.json.JSONException

interface OpenSdkMobileService {
    fun authMobile(activity: Activity?, clientKey: String?, request: Authorization.Request?, requestContext: RequestContext?): Boolean
}

interface OpenExternalAuthService {
    @Throws(JSONException::class)
    fun externalAuth(activity: Activity?, clientKey: String?, request: Authorization.Request?, requestContext: RequestContext?): Boolean
}
