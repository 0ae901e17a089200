// Stand-in for the account (passport) SDK's common request: posts a form to a path of the passport host.
package com.bytedance.sdk.account.impl

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse

class CommonRequestImpl private constructor() {
    fun doCommonPostRequestPath(path: String, params: Map<String, String?>, call: AbsApiCall<CommonRequestResponse>) {
        AccountNetwork.post(path, params) { json, failure ->
            call.onResponse(CommonRequestResponse().apply {
                fill(json, failure)
                data = if (success) json?.optJSONObject("data") else null
            })
        }
    }

    companion object {
        private val INSTANCE = CommonRequestImpl()

        @JvmStatic
        fun instance(): CommonRequestImpl = INSTANCE
    }
}
