// Stand-in for the account (passport) SDK's answers to a QR-code scan (what the code asks to authorise) and to the auth-state query.
package com.bytedance.sdk.account.api.response

import com.bytedance.sdk.account.api.call.BaseApiResponse

class ScanQRCodeResponse(success: Boolean, @JvmField val api: Int) : BaseApiResponse(success) {
    @JvmField var csrfToken: String? = null
    @JvmField var sourceIcon: String? = null
    @JvmField var extra: String? = null
    @JvmField var expireTime: Long = 0
    @JvmField var confirmedUrl: String? = null
    @JvmField var title: String? = null
    @JvmField var desc: String? = null
    @JvmField var query: String? = null
}

class AuthGetStateResponse(success: Boolean, @JvmField val api: Int) : BaseApiResponse(success) {
    @JvmField var authState: String? = null
}
