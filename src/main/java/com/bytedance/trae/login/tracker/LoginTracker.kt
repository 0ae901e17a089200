/*
 * Builds each login-screen event's parameters and sends them through one report path, which adds
 * the login context's fields before handing the event to the app's analytics.
 */
package com.bytedance.trae.login.tracker

import com.bytedance.trae.applog.api.IApplog
import org.json.JSONObject

/** The login screen's tracker events, sent through the app's analytics. */
object LoginTracker {
    fun trackLoginClick(platform: String, context: LoginEventContext) {
        report("login_click", JSONObject().put("platform", platform), context)
    }

    fun trackLoginFailure(data: JSONObject, context: LoginEventContext) {
        report("login_failure", data, context)
    }

    fun trackLoginResult(isSuccess: Boolean, platform: String, errorReason: String?, context: LoginEventContext) {
        // For example a failed login with reason "timeout" sends platform, result "fail" and
        // reason; a null reason leaves the key out.
        val params = JSONObject().put("platform", platform).put("result", if (isSuccess) "success" else "fail")
        errorReason?.let { params.put("reason", it) }
        report("login_result", params, context)
    }

    fun trackTrustedDevicePageView(platform: String, context: LoginEventContext) {
        report("trusted_device_login_show", JSONObject().put("platform", platform), context)
    }

    fun trackTrustedDeviceOtherAccountClick(platform: String, context: LoginEventContext) {
        report("trusted_device_other_account_click", JSONObject().put("platform", platform), context)
    }

    private fun report(event: String, params: JSONObject, context: LoginEventContext) {
        // putInto changes params in place, so the object a caller passes to trackLoginFailure
        // gains login_type too.
        IApplog.reportEvent(event, context.putInto(params))
    }
}
