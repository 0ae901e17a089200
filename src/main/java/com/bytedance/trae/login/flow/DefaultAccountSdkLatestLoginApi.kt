/*
 * Wraps the account SDK's saved-login store so callers get the most recent login record through
 * lambdas. It first checks that the SDK config exists, and fails with code -4 if it does not. Any
 * latest record of type 7 is deleted and the lookup runs again, so onSuccess only ever receives a
 * record whose type is not 7. Errors from the query or the delete go straight to onError.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.save.SaveService
import com.bytedance.sdk.account.save.callback.DeleteCallback
import com.bytedance.sdk.account.save.callback.QueryCallback
import com.bytedance.sdk.account.save.entity.LoginInfo
import com.ss.android.account.TTAccountInit

internal class DefaultAccountSdkLatestLoginApi : AccountSdkLatestLoginApi {
    override fun queryLatest(
        onSuccess: (LoginInfo?) -> Unit,
        onError: (code: Int, msg: String?) -> Unit,
    ) {
        queryLatestOriginalLogin(onSuccess, onError)
    }

    private fun queryLatestOriginalLogin(
        onSuccess: (LoginInfo?) -> Unit,
        onError: (code: Int, msg: String?) -> Unit,
    ) {
        // With no config the SDK store is never touched, and the caller gets the fixed code -4 at
        // once.
        if (TTAccountInit.getConfigMayNull() == null) {
            onError(-4, "获取数据获取失败或者没有数据")
            return
        }

        SaveService.queryLatest(object : QueryCallback {
            override fun onSuccess(loginInfo: LoginInfo) {
                // A latest record of type 7 is deleted and the query is repeated
                if (loginInfo.type != 7) {
                    onSuccess(loginInfo)
                    return
                }

                // Deleting before re-querying means the next queryLatest returns an older record.
                // The loop then advances by one record per pass.
                SaveService.deleteLatest(object : DeleteCallback {
                    override fun onSuccess() {
                        // Re-entering the outer method repeats the config check. It loops until a
                        // record that is not type 7 appears or an error is reported, so several
                        // type-7 records in a row are each deleted in turn.
                        queryLatestOriginalLogin(onSuccess, onError)
                    }

                    override fun onError(code: Int, msg: String?) {
                        onError(code, msg)
                    }
                })
            }

            override fun onError(code: Int, msg: String?) {
                onError(code, msg)
            }
        })
    }
}
