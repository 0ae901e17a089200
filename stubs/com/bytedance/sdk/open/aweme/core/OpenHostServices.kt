// Stand-in for the open SDK's host services a host app implements and registers with OpenServiceManager: its
// account (guest mode, phone binding) and event reporting.
package com.bytedance.sdk.open.aweme.core

import android.app.Activity
import org.json.JSONObject

interface OpenHostAccountService {
    interface OnAccountCallback {
        fun onSuccess(extra: JSONObject?)
        fun onFail(errCode: Int?, errMsg: String?)
    }

    fun isGuestMode(): Boolean

    fun bindPhoneNumber(activity: Activity, callback: OnAccountCallback)
}

interface OpenEventService {
    fun sendEventV3(eventName: String?, params: JSONObject)
}
