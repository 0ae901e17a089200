/*
 * Declares a callback-based query for the latest saved login info, which may be null.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.save.entity.LoginInfo

interface AccountSdkLatestLoginApi {
    fun queryLatest(
        onSuccess: (LoginInfo?) -> Unit,
        onError: (Int, String?) -> Unit,
    )
}
