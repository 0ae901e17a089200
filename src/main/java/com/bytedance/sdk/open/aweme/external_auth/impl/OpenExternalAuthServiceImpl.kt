/*
 * Runs an external authorization request in-app. externalAuth checks and fills in the request,
 * starts the auth view model, and returns right away. The listener given to the view model sends
 * the outcome back to the caller through sendResponse; on error 20044 it instead starts the same
 * auth again. sendResponse copies the state and extra data onto the response, packs it into a
 * Bundle, and starts the caller's entry activity. handleAuthRequest fills in defaults and strips
 * spaces from the scopes before the request is written to a bundle.
 */
package com.bytedance.sdk.open.aweme.external_auth.impl

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.commonbase.RequestContext
import com.bytedance.sdk.open.aweme.commonbase.extradata.OpenExtraUtils
import com.bytedance.sdk.open.aweme.core.service.OpenExternalAuthService
import com.bytedance.sdk.open.aweme.external_auth.param.ExternalAuth
import com.bytedance.sdk.open.aweme.external_auth.viemodel.ExternalLynxAuthViewModel
import com.bytedance.sdk.open.aweme.helper.OpenEventHelper
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext
import com.bytedance.sdk.open.aweme.lynx_auth.api.SdkLynxAuthListener
import com.bytedance.sdk.open.aweme.lynx_auth.param.AuthJsbType
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel
import com.bytedance.sdk.account.common.utils.AppUtil
import com.bytedance.sdk.open.aweme.utils.LogUtils
import org.json.JSONException

class OpenExternalAuthServiceImpl : OpenExternalAuthService {
    companion object {
        private const val ERROR_CODE_CHANGE_PHONE = 20044
        private const val TAG = "OpenExternalAuthServiceImpl"
    }

    @Throws(JSONException::class)
    override fun externalAuth(
        activity: Activity?,
        clientKey: String?,
        request: Authorization.Request?,
        requestContext: RequestContext?
    ): Boolean {
        // A request of any type other than ExternalAuth.Request becomes null here and is rejected
        // below.
        val req = request as? ExternalAuth.Request
        if (activity == null) {
            LogUtils.w(TAG, "externalAuth: activity is null")
            return false
        }
        if (req == null) {
            LogUtils.w(TAG, "externalAuth: req is null")
            return false
        }
        // A blank entry defaults to a fixed entry activity class name under the calling activity's
        // package.
        if (req.callerLocalEntry.isNullOrBlank()) {
            req.callerLocalEntry = AppUtil.buildComponentClassName(
                activity.packageName,
                "douyinapi.DouYinEntryActivity"
            )
        }
        OpenEventHelper.mobApiAuth(req, "sdkAuth")
        req.clientKey = clientKey
        // handleAuthRequest later overwrites this with the package name of the SDK context.
        req.callerPackage = activity.packageName
        req.openExtraData = requestContext?.openExtraData
        // This must run before toBundle so that the trimmed scopes and the defaults end up in the
        // bundle.
        handleAuthRequest(req)
        val data = Bundle()
        req.toBundle(data)
        data.putString("web_schema_prefix", req.webSchemaPrefix)

        val viewModel = ExternalLynxAuthViewModel(
            activity, data, AuthJsbType.AUTH_NORMAL, req.extras.getInt("auth_mode", 0)
        )
        // Declared as a nullable var first, so the object can refer to itself inside onAuthFailed.
        var sdkAuthListener: SdkLynxAuthListener? = null
        sdkAuthListener = object : SdkLynxAuthListener {
            override fun onAuthSucceed(response: LynxAuth.Response) {
                sendResponse(req, response, activity)
            }

            @Throws(JSONException::class)
            override fun onAuthFailed(response: LynxAuth.Response) {
                // a phone-change error restarts the authorization with the same listener
                if (response.errorCode == ERROR_CODE_CHANGE_PHONE) {
                    sdkAuthListener?.run {
                        viewModel.startAuth(this)
                    }
                } else {
                    sendResponse(req, response, activity)
                }
            }
        }
        // Returns true once auth has started. The outcome reaches the caller only through
        // sendResponse.
        viewModel.startAuth(sdkAuthListener)
        return true
    }

    /**
     * Returns false when the request, the package or the entry is missing, when checkArgs fails,
     * or when building or starting the intent throws. Otherwise it returns true after starting the
     * activity.
     */
    fun sendResponse(
        originRequest: ExternalAuth.Request?,
        response: LynxAuth.Response,
        activity: Activity
    ): Boolean {
        if (originRequest == null) {
            LogUtils.i(TAG, "sendResult fail: originRequest is null")
            return false
        }
        // Echoes the request's state onto the response.
        response.state = originRequest.state
        val openPackageName: String? = originRequest.getCallerPackage()
        val openLocal: String? = originRequest.callerLocalEntry
        if (TextUtils.isEmpty(openPackageName) || TextUtils.isEmpty(openLocal)) {
            LogUtils.i(
                TAG, "sendResult fail: openPackageName " +
                        "or openLocal Empty, \$openPackageName ; \$openLocal"
            )
            return false
        }
        if (!response.checkArgs()) {
            LogUtils.i(TAG, "sendResult fail: resp checkArgs fail")
            return false
        }
        try {
            val data = Bundle()
            // set extra data
            if (response.extras == null) {
                // extras may be null, so it is created before the host-app marker is added to it.
                response.extras = Bundle()
            }
            response.openExtraData = originRequest.openExtraData
            OpenExtraUtils.addAbilityEndPoint(originRequest)
            response.extras.putString(
                "aweme_auth_host_app",
                "LynxAuth"
            )
            response.toBundle(data)
            // Builds the class name from the package and the entry only when the entry is empty;
            // otherwise the entry is used as given.
            val callerLocalEntryClassName = if (TextUtils.isEmpty(originRequest.callerLocalEntry))
                AppUtil.buildComponentClassName(openPackageName, openLocal)
            else
                originRequest.callerLocalEntry
            val intent = Intent()
            intent.component = ComponentName(openPackageName, callerLocalEntryClassName)
            intent.putExtras(data)
            // Together with single-top, clear-top brings an existing caller activity forward and
            // delivers the intent to it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            LogUtils.e(TAG, "sendResponse", e)
            return false
        }
    }

    private fun handleAuthRequest(request: ExternalAuth.Request) {
        // 先从宿主获取 clientKey
        if (request.clientKey.isNullOrBlank()) {
            // A blank clientKey takes the host's key from the SDK context.
            request.clientKey = DouYinSdkContext.inst().clientKey
        }

        // 去除 scope 中的空格
        request.scope = request.scope?.replace(" ", "")
        request.optionalScope1 = request.optionalScope1?.replace(" ", "")
        request.optionalScope0 = request.optionalScope0?.replace(" ", "")

        // This is always overwritten, including the package that externalAuth set from the
        // activity.
        request.callerPackage = DouYinSdkContext.inst().context.packageName
        // Marks the request's source as the external SDK for the auth view model.
        request.extras.putString("source", LynxAuthViewModel.AUTHFROM.EXTERNAL_SDK.key)
    }
}
