// Stand-in for the account SDK's two-way callback: an API answer goes to onSuccess, or to onError with its error code.
package com.bytedance.sdk.account

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.call.BaseApiResponse

abstract class CommonCallBack<T : BaseApiResponse> : AbsApiCall<T>() {
    abstract fun onSuccess(response: T?)

    abstract fun onError(response: T?, error: Int)

    override fun onResponse(response: T?) {
        if (response?.success == true) onSuccess(response) else onError(response, response?.error ?: -1)
    }
}
