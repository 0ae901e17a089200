// Stand-in for the open SDK's event reporting: events go to the log (no collection server).
package com.bytedance.sdk.open.aweme.helper

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.commonbase.OpenEvent

object OpenEventHelper {
    @JvmStatic
    fun mobSdkCallHostFail(packageName: String?, api: String?) {
        OpenEvent.Builder("dysdk_call_host_fail").kv("package_name", packageName).kv("api_name", api).build().flush()
    }

    @JvmStatic
    fun mobApiInvoke(api: String) {
        OpenEvent.Builder("dysdk_api_invoke").kv("api_name", api).build().flush()
    }

    @JvmStatic
    fun mobApiInvoke(api: String, result: Boolean, apiType: Int, apiVersion: Int) {
        OpenEvent.Builder("dysdk_api_invoke").kv("api_name", api).kv("result", result)
            .kv("api_type", apiType).kv("api_version", apiVersion).build().flush()
    }

    @JvmStatic
    fun mobApiAuth(request: Authorization.Request?, api: String) {
        OpenEvent.Builder("dysdk_api_auth").kv("api_name", api).kv("client_key", request?.clientKey)
            .kv("scope", request?.scope).build().flush()
    }
}
