// Stand-in for the account (passport) SDK's answer to a token beat: the passport answer with its error name and log id.
package com.bytedance.sdk.account.api.response

import com.bytedance.sdk.account.api.call.BaseApiResponse

class UpdateTokenResponse : BaseApiResponse() {
    @JvmField var errorName: String? = null
    @JvmField var logId: String? = null
}
