// Stand-in for the account (passport) SDK's paths: QR-code authorisation, the third-party auth state, the sign-in again on this device (complex environment).
package com.bytedance.sdk.account

object SpecialNetConstants {
    @JvmStatic
    fun getAuthorizeScanQRCodePath(): String = "/passport/mobile/scan_qrcode/"
}

object ThirdPartyNetConstants {
    @JvmStatic
    fun getAuthStatePath(): String = "/passport/auth/get_state/"
}

object CommonNetConstants {
    @JvmStatic
    fun getComplexOneLoginUrl(): String = "/passport/user/complex_one_login/"
}
