// Stand-in for the account (passport) SDK's carrier one-tap login error: the carrier's or the passport's error code and message.
package com.bytedance.sdk.account.platform.base

open class OnekeyLoginErrorResponse : AuthorizeErrorResponse()
