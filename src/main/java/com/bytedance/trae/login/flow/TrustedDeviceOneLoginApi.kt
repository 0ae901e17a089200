/*
 * Starts a login for a saved account and reports the outcome through the supplied callback.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.mobile.thread.call.RecentOneLoginCallback

interface TrustedDeviceOneLoginApi {
    fun login(
        account: TrustedDeviceAccount,
        callback: RecentOneLoginCallback
    )
}
