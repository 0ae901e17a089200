// Stand-in for the account (passport) SDK's request callback.
package com.bytedance.sdk.account.api.call

abstract class AbsApiCall<T : BaseApiResponse> {
    abstract fun onResponse(response: T)
}
