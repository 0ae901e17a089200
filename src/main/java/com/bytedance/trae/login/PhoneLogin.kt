/*
 * Runs the phone sign-in flows against the passport endpoints: sending an SMS code, signing in
 * with that code, binding a phone to a third-party account, restoring an account pending deletion,
 * and one-click sign-in with the number read from the SIM. Every sign-in path goes through
 * passportLogin, which posts the form and reports a passport failure straight to the
 * IAccountCallback. On success it saves the login info when that is switched on and hands over to
 * onPassportLoginSuccess. That step sets the new-user flag and asks TraeAuthManager to turn the
 * passport sign-in into the app session; LOGGED_IN is broadcast and onSuccess called only when
 * that exchange succeeds. The class keeps no state between calls.
 */
package com.bytedance.trae.login

import android.content.Context
import android.telephony.TelephonyManager
import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.call.UserApiResponse
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.CommonRequestImpl
import com.bytedance.sdk.account.save.SaveService
import com.bytedance.sdk.account.save.entity.LoginInfo
import com.bytedance.sdk.account.save.entity.LoginType
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.IAccountCallback
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.login.api.TrustedDeviceLoginSettings
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.service.AccountHelper
import com.bytedance.trae.login.traeauth.TraeAuthManager

/**
 * Phone sign-in through the passport: sending the SMS code, signing in with the code, and the
 * carrier's one-click sign-in with the number of the device's SIM. A passport sign-in then becomes
 * the app session through TraeAuthManager.
 */
class PhoneLogin {
    private companion object {
        const val SEND_CODE_PATH = "/passport/mobile/send_code/v1/"
        const val SMS_LOGIN_PATH = "/passport/mobile/sms_login/"
        const val ONE_LOGIN_PATH = "/passport/mobile/one_login/"
        const val CANCEL_DELETION_PATH = "/passport/cancel/do_cancel/"
        const val BIND_LOGIN_PATH = "/passport/mobile/bind_login/"
        const val SMS_LOGIN_CODE_TYPE = "24"
        /**
         * Resend wait in seconds, used when the send-code answer has no retry_time or no data
         * object at all.
         */
        const val DEFAULT_RESEND_DELAY_SECONDS = 60
        /**
         * loadOneKeyInfo matches TelephonyManager.simOperator exactly against these three sets; an
         * operator in none of them maps to PhoneOneKeyPlatform.UNKNOWN.
         */
        val MOBILE_OPERATORS = setOf("46000", "46002", "46004", "46007", "46008")
        val UNICOM_OPERATORS = setOf("46001", "46006", "46009")
        val TELECOM_OPERATORS = setOf("46003", "46005", "46011")
    }

    /**
     * Posts mobile, type and auth_grant to the send-code path. The callback hears onSendSuccess
     * with the resend wait in seconds, or onSendFailure with the server's error code and message.
     */
    fun sendCode(
        phone: String,
        callback: IVerificationCodeCallback,
        isIMS4100Login: Boolean,
        authGrant: String?,
        enableOneClickLogin: Boolean,
        enableMainlandMobileCaptcha: Boolean,
    ) {
        val params = mapOf("mobile" to phone, "type" to SMS_LOGIN_CODE_TYPE, "auth_grant" to authGrant)
        CommonRequestImpl.instance().doCommonPostRequestPath(SEND_CODE_PATH, params, object : AbsApiCall<CommonRequestResponse>() {
            override fun onResponse(response: CommonRequestResponse) {
                if (response.success) {
                    // optInt falls back to 60 when retry_time is absent, and the elvis covers a
                    // null data object. For example, data {"retry_time": 30} gives 30, while an
                    // empty data object or no data gives 60.
                    callback.onSendSuccess(response.data?.optInt("retry_time", DEFAULT_RESEND_DELAY_SECONDS) ?: DEFAULT_RESEND_DELAY_SECONDS)
                } else {
                    callback.onSendFailure(response.error, response.errorMsg)
                }
            }
        })
    }

    /** Signs in with the SMS [code] sent to [phone]. */
    fun loginWithCode(phone: String, code: String, callback: IAccountCallback) {
        val params = mapOf("mobile" to phone, "code" to code, "type" to SMS_LOGIN_CODE_TYPE)
        // MOBILE_SMS is the type stored with the saved login info; LoginMethod.PHONE picks the
        // funnel platform and event context for the app-session exchange.
        passportLogin(SMS_LOGIN_PATH, params, LoginType.MOBILE_SMS, LoginMethod.PHONE, callback)
    }

    /** Restores the account pending deletion that [cancelToken] names, and signs it in. */
    fun restoreAccount(cancelToken: String, callback: IAccountCallback) {
        // The params carry no mobile, so a LoginInfo saved after a restore has a null phone.
        // cancelToken is the cancel_token that passportLogin hands back in ext when a sign-in
        // fails.
        passportLogin(CANCEL_DELETION_PATH, mapOf("cancel_token" to cancelToken), LoginType.MOBILE_SMS, LoginMethod.PHONE, callback)
    }

    /** Binds [phone], checked by its SMS [code], to the Douyin account [profileKey] names, and signs that account in. */
    fun bindLogin(phone: String, code: String, profileKey: String, callback: IAccountCallback) {
        val params = mapOf("mobile" to phone, "code" to code, "profile_key" to profileKey)
        passportLogin(BIND_LOGIN_PATH, params, LoginType.THIRD_PARTY, LoginMethod.DOUYIN, callback)
    }

    /** Signs in with the number the carrier reports for this device's SIM. */
    fun doOneKeyLogin(callback: IAccountCallback, authFrom: String?) {
        // Without a readable 11-digit number no request is made, and the failure is reported at
        // once with code -1. authFrom is used only in this early failure.
        val phone = simPhoneNumber()
        if (phone == null) {
            callback.onFailed(LoginPlatform.PHONE, -1, "No carrier number", authFrom, null, null, null, null, null)
            return
        }
        passportLogin(ONE_LOGIN_PATH, mapOf("mobile" to phone), LoginType.MOBILE_ONE_KEY, LoginMethod.ONE_CLICK, callback)
    }

    /** The carrier's masked number of this device's SIM, for the one-click screen. */
    fun loadOneKeyInfo(callback: PhoneOneKeyPreloadStore.Callback) {
        // Uses the same number lookup as doOneKeyLogin; with no usable number the callback hears
        // no_sim_number and nothing else runs.
        val phone = simPhoneNumber() ?: return callback.onFailure("no_sim_number", "No carrier number")
        // A null operator becomes an empty string, which falls through to UNKNOWN.
        val operator = telephony().simOperator.orEmpty()
        val carrier = when (operator) {
            in MOBILE_OPERATORS -> PhoneOneKeyPlatform.MOBILE
            in UNICOM_OPERATORS -> PhoneOneKeyPlatform.UNICOM
            in TELECOM_OPERATORS -> PhoneOneKeyPlatform.TELECOM
            else -> PhoneOneKeyPlatform.UNKNOWN
        }
        // Keeps the first three and last four digits, so 12345678901 becomes 123****8901.
        // simPhoneNumber only returns 11 characters, so the two ends never overlap.
        callback.onSuccess(PhoneOneKeyInfo(phone.take(3) + "****" + phone.takeLast(4), carrier))
    }

    /**
     * Looked up on every call from the application context rather than from an activity.
     */
    private fun telephony() = AppHost.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Any exception while reading line1Number, such as a missing phone-state permission, becomes
     * null. A leading +86 is stripped and only an 11-character result is kept: +8612345678901
     * gives 12345678901, while a null, shorter or longer number gives null.
     */
    @Suppress("DEPRECATION", "MissingPermission")
    private fun simPhoneNumber(): String? = runCatching { telephony().line1Number }.getOrNull()
        ?.removePrefix("+86")?.takeIf { it.length == 11 }

    /**
     * Shared by every sign-in path: path and params pick the endpoint, loginType goes into the
     * saved LoginInfo, and method drives the app-session exchange. The callback hears either
     * onFailed from here or the outcome that onPassportLoginSuccess reports.
     */
    private fun passportLogin(
        path: String,
        params: Map<String, String?>,
        loginType: Int,
        method: LoginMethod,
        callback: IAccountCallback,
    ) {
        CommonRequestImpl.instance().doCommonPostRequestPath(path, params, object : AbsApiCall<CommonRequestResponse>() {
            override fun onResponse(response: CommonRequestResponse) {
                val data = response.data
                // A success flag without a data object still counts as a failure, since UserInfo
                // is built from that data.
                if (!response.success || data == null) {
                    // The token is read from the raw result's data object, not from response.data.
                    // An empty or missing token leaves ext null.
                    val cancelToken = response.result?.optJSONObject("data")?.optString("cancel_token").orEmpty()
                    callback.onFailed(
                        LoginPlatform.PHONE, response.error, response.errorMsg, null, null, null, null, null,
                        if (cancelToken.isEmpty()) null else mapOf("cancel_token" to cancelToken),
                    )
                    return
                }
                val user = UserApiResponse.UserInfo(data)
                // Saving is switched by remote settings. The phone saved is the mobile param,
                // which is null for restoreAccount, and the timestamp is wall-clock milliseconds.
                if (TrustedDeviceLoginSettings.isSaveLoginInfoEnabled()) {
                    SaveService.saveLoginInfo(
                        LoginInfo(user.userId, user.secUserId, loginType, params["mobile"], System.currentTimeMillis(), user.screenName, user.avatarUrl),
                    )
                }
                // A passport sign-in alone is never reported as success; the caller hears the
                // outcome only after the app-session exchange.
                onPassportLoginSuccess(method, user.isNewUser, callback)
            }
        })
    }

    private fun onPassportLoginSuccess(method: LoginMethod, isNewUser: Boolean, callback: IAccountCallback) {
        // The new-user flag is set before the exchange starts, so it is in place whatever the
        // exchange's outcome.
        AccountHelper.setIsNewUser(isNewUser)
        TraeAuthManager.onPassportLoginSuccess(
            loginType = method.funnelPlatform,
            callback = object : TraeAuthManager.TraeAuthCallback {
                override fun onSuccess() {
                    // Listeners hear LOGGED_IN, with an empty message, before the caller's
                    // onSuccess runs.
                    AccountHelper.loginStatusChanged(AccountStatus.LOGGED_IN, "", LoginPlatform.PHONE)
                    callback.onSuccess(LoginPlatform.PHONE, null, isNewUser)
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    // A null or non-numeric error code becomes -1. failed_step tells the caller
                    // that the passport sign-in worked but the app-session step failed.
                    callback.onFailed(
                        LoginPlatform.PHONE, errorCode?.toIntOrNull() ?: -1, errorMsg, null, null, null, null, null,
                        mapOf("failed_step" to "trae_auth"),
                    )
                }

                override fun deviceOverLimit(token: String?) {
                    // is_new_user travels with the device-limit token, so the continued login can
                    // still tell whether the account is new.
                    callback.onDeviceOverLimit(token, mapOf("is_new_user" to isNewUser))
                }
            },
            eventContext = MainlandLoginEventContextResolver.from(method),
        )
    }
}
