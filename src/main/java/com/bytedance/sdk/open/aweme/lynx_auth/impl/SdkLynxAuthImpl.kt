/*
 * Starts a Lynx auth flow from an app request. The request is normalised in place and written to a
 * Bundle. That bundle builds a LynxAuthViewModel, which runs the flow and reports to the listener.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.impl

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext
import com.bytedance.sdk.open.aweme.lynx_auth.api.SdkLynxAuthApi
import com.bytedance.sdk.open.aweme.lynx_auth.api.SdkLynxAuthListener
import com.bytedance.sdk.open.aweme.lynx_auth.param.AuthJsbType
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel

class SdkLynxAuthImpl : SdkLynxAuthApi {

    override fun lynxAuth(
        activity: Activity,
        request: LynxAuth.Request,
        listener: SdkLynxAuthListener
    ) {
        // Must run before toBundle so the filled-in client key, trimmed scopes and caller package
        // end up in the bundle; the caller's request object is changed as well.
        handleAuthRequest(request)
        val bundle = Bundle()
        request.toBundle(bundle)
        // auth_mode falls back to 0 when the extras lack it.
        val viewModel = LynxAuthViewModel(activity, bundle, AuthJsbType.AUTH_NORMAL, request.extras.getInt("auth_mode", 0))
        viewModel.startAuth(listener)
    }

    // Fills in defaults and strips spaces from the scope lists
    private fun handleAuthRequest(request: LynxAuth.Request) {
        if (request.clientKey.isNullOrBlank()) {
            request.clientKey = DouYinSdkContext.inst().clientKey
        }
        // Removes every space, e.g. "user_info, mobile" becomes "user_info,mobile"; a null scope
        // stays null.
        request.scope = request.scope?.replace(" ", "")
        request.optionalScope1 = request.optionalScope1?.replace(" ", "")
        request.optionalScope0 = request.optionalScope0?.replace(" ", "")
        // Overwrites whatever caller package the request carried with this app's own package name.
        request.callerPackage = DouYinSdkContext.inst().context.packageName
    }
}
