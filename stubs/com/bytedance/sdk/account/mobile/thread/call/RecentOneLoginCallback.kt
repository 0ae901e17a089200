// Stand-in for the account (passport) SDK's callback of a recent-account (trusted device) sign-in.
package com.bytedance.sdk.account.mobile.thread.call

import com.bytedance.sdk.account.api.call.UserApiResponse

abstract class RecentOneLoginCallback {
    abstract fun onSuccess(response: UserApiResponse?)

    abstract fun onError(data: UserApiResponse?, error: Int)
}
