package com.bytedance.sdk.account.bus

/**
 * IAccountSdkLoginService is the login service interface of the account sdk.
 */
interface IAccountSdkLoginService : IAccountSdkService {

    /**
     * Receives only whether login succeeded; no error detail is passed back.
     */
    fun interface LoginCallback {
        fun callback(loginSuccess: Boolean)
    }

    /**
     * 发起登录，结果通过[LoginCallback.callback]返回
     */
    fun login(scene: String, extraData: Map<String, String>, callback: LoginCallback)


    companion object {
        const val NAME = "account_sdk_login"
    }
}
