// Stand-in for the account (passport) SDK's recent-login store callback.
package com.bytedance.sdk.account.save.callback

import com.bytedance.sdk.account.save.entity.LoginInfo

interface QueryListCallback {
    fun onSuccess(loginInfos: List<LoginInfo>)

    fun onError(code: Int, msg: String?)
}
