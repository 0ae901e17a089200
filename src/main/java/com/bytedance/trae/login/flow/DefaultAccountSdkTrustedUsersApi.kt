/*
 * Posts the caller's parameters to the passport trust_users endpoint through the SDK's common
 * request helper. The response is reduced to one JSON payload for onSuccess, or an error code and
 * message for onError.
 */
package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.bytedance.sdk.account.impl.CommonRequestImpl
import org.json.JSONObject

internal class DefaultAccountSdkTrustedUsersApi : AccountSdkTrustedUsersApi {
    private companion object {
        const val TRUST_USERS_PATH = "/passport/device/trust_users/"
    }

    override fun query(
        params: Map<String, String>,
        onSuccess: (JSONObject) -> Unit,
        onError: (apiCode: Int, apiMessage: String?) -> Unit,
    ) {
        CommonRequestImpl.instance().doCommonPostRequestPath(
            TRUST_USERS_PATH,
            params,
            object : AbsApiCall<CommonRequestResponse>() {
                override fun onResponse(response: CommonRequestResponse) {
                    // The parsed data field is preferred. If it is absent, the "data" object
                    // inside the raw result is used instead.
                    val data = response.data ?: response.result?.optJSONObject("data")
                    // A success flag with no payload still counts as a failure, so onSuccess
                    // always receives a non-null object.
                    if (response.success && data != null) {
                        onSuccess(data)
                    } else {
                        // The plain error message wins, and the detailed message is used only when
                        // it is null.
                        onError(response.error, response.errorMsg ?: response.mDetailErrorMsg)
                    }
                }
            },
        )
    }
}
