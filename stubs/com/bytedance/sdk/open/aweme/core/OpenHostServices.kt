// Stand-in for the open SDK's host services a host app implements and registers with OpenServiceManager: its
// account (sign-in, privacy consent, guest/teen mode, phone binding), its identity, its Lynx pages and event reporting.
package com.bytedance.sdk.open.aweme.core

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.aweme.core.lynx.LynxEventListener
import com.bytedance.sdk.open.aweme.core.lynx.LynxLifeCycleListener
import org.json.JSONObject

interface OpenHostAccountService {
    interface OnAccountCallback {
        fun onSuccess(extra: JSONObject?)
        fun onFail(errCode: Int?, errMsg: String?)
    }

    interface PrivacyLogListener {
        fun onDismiss()
    }

    fun isGuestMode(): Boolean

    fun bindPhoneNumber(activity: Activity, callback: OnAccountCallback)

    fun isColdBoot(): Boolean

    fun isUserAgreePrivacyPolicy(): Boolean

    fun showPrivacyPolicyDialog(activity: Activity, listener: PrivacyLogListener)

    fun isLogin(): Boolean

    fun login(activity: Activity, platform: String, enterFrom: String, extra: Bundle, callback: OnAccountCallback)

    fun isTeenModeOn(): Boolean

    fun isTeenUser(): Boolean
}

interface OpenHostInfoService {
    val appId: String?

    fun getAppName(): String?

    companion object {
        @JvmStatic
        fun getInst(): OpenHostInfoService = OpenServiceManager.getInst().getService(OpenHostInfoService::class.java)
    }
}

interface OpenLynxService {
    fun openLynxView(activity: Activity, schema: String, globalProps: String, listener: LynxLifeCycleListener)

    fun closeLynxView(containerId: String?)

    fun registerSubscribeEvent(event: String, containerId: String?, listener: LynxEventListener)

    fun unregisterSubscribeEvent(event: String, containerId: String?, listener: LynxEventListener)
}

interface OpenEventService {
    fun sendEventV3(eventName: String?, params: JSONObject)
}
