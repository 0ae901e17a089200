// Stand-in for the account (passport) SDK's paths: QR-code authorisation, the third-party auth state.
package com.bytedance.sdk.account

object SpecialNetConstants {
    @JvmStatic
    fun getAuthorizeScanQRCodePath(): String = "/passport/mobile/scan_qrcode/"
}

object ThirdPartyNetConstants {
    @JvmStatic
    fun getAuthStatePath(): String = "/passport/auth/get_state/"
}
