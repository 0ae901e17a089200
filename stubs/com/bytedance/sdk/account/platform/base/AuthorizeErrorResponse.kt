// Stand-in for the account SDK's third-party authorisation error: the platform's error code and message.
package com.bytedance.sdk.account.platform.base

open class AuthorizeErrorResponse(
    @JvmField var platformErrorCode: String? = null,
    @JvmField var platformErrorMsg: String? = null,
)
