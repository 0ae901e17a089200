/*
 * Listens for events coming from Lynx pages and routes those of one auth session into its
 * LynxAuthViewModel. An event is kept only when the "auth_id" in its param map equals the view
 * model's authId. The kind is then read from the map's "event_name" key, not from the eventName
 * argument. An auth result is repacked into a LynxAuth.Response and passed to onLynxAuthResult,
 * and a stage report goes to authMetric. Any other kind is offered to onLynxEvent, which returns
 * whether it was handled.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.event

import android.os.Bundle
import com.bytedance.sdk.open.aweme.core.lynx.LynxEventListener
import com.bytedance.sdk.open.aweme.lynx_auth.param.LynxAuth
import com.bytedance.sdk.open.aweme.lynx_auth.videmodel.LynxAuthViewModel
import com.bytedance.sdk.open.aweme.utils.LogUtils

class AuthLynxJsEventSubscriber(private val authViewModel: LynxAuthViewModel) :
    LynxEventListener {

    companion object {
        private const val TAG = "AuthLynxJsEventSubscriber"
    }

    @Suppress("UNCHECKED_CAST")
    override fun onReceiveEvent(eventName: String, containerId: String?, param: Map<String, Any?>?) {
        val authId = param?.get("auth_id")
        LogUtils.d(TAG, "auth_id=${authViewModel.authId} event_auth_id=$authId")
        // Ignore events that belong to another auth session
        if (authId != authViewModel.authId) {
            return
        }
        // Dispatch keys on the map's "event_name"; the eventName argument appears only in the log
        // below.
        when (param!!["event_name"] as? String) {
            "auth_result" -> {
                onAuthResult(param, containerId)
            }
            "report_auth_action_stage" -> {
                reportAuthActionStage(param)
            }
            else -> {
                if (!authViewModel.onLynxEvent(param["event_name"] as? String, containerId, param)) {
                    LogUtils.i(TAG, "onReceiveEvent not support eventName=$eventName containerId=$containerId param=$param")
                }
            }
        }
    }

    private fun onAuthResult(params: Map<String, Any?>?, containerId: String?) {
        // A missing or non-Int err_code becomes -1, so a number boxed as Long or Double also reads
        // as -1; a missing err_msg becomes an empty string.
        val errCode = params?.get("err_code") as? Int ?: -1
        val errMsg = params?.get("err_msg") as? String ?: ""
        val authCode = params?.get("code") as? String
        val grantedPermissions = params?.get("granted_permissions") as? String
        val withPrivacyAgreement = params?.get("with_privacy_agreement") as? Boolean ?: false
        val response = LynxAuth.Response()
        val bundle = Bundle()
        response.errorCode = errCode
        response.errorMsg = errMsg
        response.authCode = authCode
        response.grantedPermissions = grantedPermissions
        bundle.putBoolean("with_privacy_agreement", withPrivacyAgreement)
        response.extras = bundle
        authViewModel.onLynxAuthResult(response, containerId)
    }

    private fun reportAuthActionStage(params: Map<String, Any?>?) {
        val stage = params?.get("stage") as? String ?: ""
        // Null when "params" is absent or not a map; the cast does not check the key and value
        // types.
        val stageParams = params?.get("params") as? Map<String, Any>
        authViewModel.authMetric.mobLynxStage(stage, params = stageParams)
    }

}
