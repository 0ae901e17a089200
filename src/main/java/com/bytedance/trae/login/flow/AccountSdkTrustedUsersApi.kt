/*
 * Callback contract that the trusted-device store suspends on: request params go in, and a JSON
 * body or an error code comes out.
 */
package com.bytedance.trae.login.flow

import org.json.JSONObject

internal fun interface AccountSdkTrustedUsersApi {
    fun query(
        params: Map<String, String>,
        onSuccess: (JSONObject) -> Unit,
        onError: (errorCode: Int, errorMessage: String?) -> Unit
    )
}
