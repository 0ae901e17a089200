// Stand-in for the account (passport) SDK's answer to a common request: the "data" object of the passport answer.
package com.bytedance.sdk.account.api.response

import com.bytedance.sdk.account.api.call.BaseApiResponse
import org.json.JSONObject

class CommonRequestResponse : BaseApiResponse() {
    @JvmField var data: JSONObject? = null
}
