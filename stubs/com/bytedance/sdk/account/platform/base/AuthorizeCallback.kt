// Stand-in for the account SDK's third-party authorisation callback: the result bundle, or the platform's error.
package com.bytedance.sdk.account.platform.base

import android.os.Bundle

interface AuthorizeCallback {
    fun onSuccess(bundle: Bundle?)

    fun onError(authorizeErrorResponse: AuthorizeErrorResponse?)
}
