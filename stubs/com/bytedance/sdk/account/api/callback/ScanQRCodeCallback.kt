// Stand-in for the account (passport) SDK's QR-code scan callback.
package com.bytedance.sdk.account.api.callback

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.ScanQRCodeResponse

abstract class ScanQRCodeCallback : AbsApiCall<ScanQRCodeResponse>()
