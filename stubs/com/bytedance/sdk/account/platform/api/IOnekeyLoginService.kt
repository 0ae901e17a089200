// Stand-in for the account SDK's carrier one-tap login service: the carrier's auth token and masked phone, each answered to a callback.
package com.bytedance.sdk.account.platform.api

import com.bytedance.sdk.account.platform.base.AuthorizeCallback

interface IOnekeyLoginService : IAuthorizeService {
    fun getAuthToken(scene: String, needMask: Boolean, fromDeviceTransfer: Boolean, callback: AuthorizeCallback)

    fun getPhoneInfo(scene: String, callback: AuthorizeCallback)
}
