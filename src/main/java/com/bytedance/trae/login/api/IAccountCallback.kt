/*
 * PhoneLogin ends each sign-in attempt with exactly one of these calls.
 */
package com.bytedance.trae.login.api

/** The outcome of one sign-in attempt (phone, one-click, Douyin …), as the login module reports it. */
interface IAccountCallback {
    fun onSuccess(platform: LoginPlatform?, businessScene: String?, isNewUserLogin: Boolean?)

    /**
     * ext carries extra details, such as cancel_token for restoring the account or failed_step
     * when the app-session step failed.
     */
    fun onFailed(
        platform: LoginPlatform?,
        errorCode: Int,
        errorMessage: String?,
        businessScene: String?,
        throwable: Throwable?,
        profileKey: String?,
        originErrorCode: Int?,
        originErrorMessage: String?,
        ext: Map<String, Any>?,
    )

    /** The account has reached its device limit; [token] and [extras] let the login continue. */
    fun onDeviceOverLimit(token: String?, extras: Map<String?, Any?>?)
}
