// Stand-in for the account (passport) SDK's answer to a common request: the "data" object of the passport answer, with the reply's headers and log id.
package com.bytedance.sdk.account.api.response

import com.bytedance.sdk.account.api.call.BaseApiResponse
import com.ss.android.TTHeader
import org.json.JSONObject

class CommonRequestResponse : BaseApiResponse() {
    @JvmField var data: JSONObject? = null
    @JvmField var headers: List<TTHeader>? = null
    @JvmField var logId: String? = null
}
