/*
 * Exposes the account SDK's saved phone-login history as a list of RecentPhoneLoginRecord values
 * and lets one entry be removed by its stored info. Both methods check first that the SDK config
 * exists. If it is missing they fail with their own code, -3 for listing and -5 for deleting, and
 * make no SaveService call. Otherwise each SDK callback is forwarded one to one to the caller's
 * lambdas.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.save.SaveService
import com.bytedance.sdk.account.save.callback.DeleteCallback
import com.bytedance.sdk.account.save.callback.QueryListCallback
import com.bytedance.sdk.account.save.entity.LoginInfo
import com.ss.android.account.TTAccountInit

internal class DefaultAccountSdkPhoneHistoryApi : AccountSdkPhoneHistoryApi {
    override fun queryAll(
        onSuccess: (List<RecentPhoneLoginRecord>) -> Unit,
        onError: (code: Int, msg: String?) -> Unit,
    ) {
        if (TTAccountInit.getConfigMayNull() == null) {
            onError(-3, "获取多条数据失败或者没有数据")
            return
        }

        SaveService.queryAll(object : QueryListCallback {
            override fun onSuccess(loginInfos: List<LoginInfo>) {
                // map keeps the SDK's order and count. An empty result reaches the caller as an
                // empty list, not as an error.
                onSuccess(
                    loginInfos.map { loginInfo ->
                        RecentPhoneLoginRecord(
                            phoneNumber = loginInfo.info.orEmpty(),
                            loginType = loginInfo.type,
                            loginTimeMillis = loginInfo.time,
                        )
                    },
                )
            }

            override fun onError(code: Int, msg: String?) {
                onError(code, msg)
            }
        })
    }

    override fun deleteByInfo(
        phoneNumber: String,
        onSuccess: () -> Unit,
        onError: (code: Int, msg: String?) -> Unit,
    ) {
        if (TTAccountInit.getConfigMayNull() == null) {
            onError(-5, "删除数据失败或者没有数据")
            return
        }

        // The phone number is passed unchanged as the info key of the saved record. Matching is
        // left to the SDK.
        SaveService.deleteByInfo(phoneNumber, object : DeleteCallback {
            override fun onSuccess() {
                onSuccess()
            }

            override fun onError(code: Int, msg: String?) {
                onError(code, msg)
            }
        })
    }
}
