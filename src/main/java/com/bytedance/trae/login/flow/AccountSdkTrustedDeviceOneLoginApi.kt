/*
 * Starts a one-tap recent login through the account SDK singleton, passing the stored account's
 * sec user id and its last login way, time and platform; the SDK reports the result through the
 * given callback.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.impl.BDAccountAPIV3Impl
import com.bytedance.sdk.account.mobile.thread.call.RecentOneLoginCallback

internal class AccountSdkTrustedDeviceOneLoginApi : TrustedDeviceOneLoginApi {
    override fun login(
        account: TrustedDeviceAccount,
        callback: RecentOneLoginCallback
    ) {
        BDAccountAPIV3Impl.instance().recentOneLogin(
            account.secUserId,
            true,
            null,
            account.lastLoginWay,
            account.lastLoginTime,
            account.lastLoginPlatform,
            callback
        )
    }
}
