// Stand-in for the account (passport) SDK's recent-login store callback.
package com.bytedance.sdk.account.save.callback

interface DeleteCallback {
    fun onSuccess()

    fun onError(code: Int, msg: String?)
}
