// Stand-in for the account (passport) SDK's third-party profile answer (the platform account as the passport read it, in result) and its callback.
package com.bytedance.sdk.account.information.method.oauth_profile

import com.bytedance.sdk.account.CommonCallBack
import com.bytedance.sdk.account.api.call.BaseApiResponse
import org.json.JSONObject

abstract class OauthProfileCallback : CommonCallBack<OauthProfileResponse>()

class OauthProfileResponse(success: Boolean, @JvmField val api: Int) : BaseApiResponse(success) {
    companion object {
        internal fun from(json: JSONObject?, failure: Throwable?) = OauthProfileResponse(false, 0).apply { fill(json, failure) }
    }
}
