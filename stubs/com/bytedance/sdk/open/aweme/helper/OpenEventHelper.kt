// Stand-in for the open SDK's event reporting: events go to the log (no collection server).
package com.bytedance.sdk.open.aweme.helper

import com.bytedance.sdk.open.aweme.commonbase.OpenEvent

object OpenEventHelper {
    @JvmStatic
    fun mobSdkCallHostFail(packageName: String?, api: String?) {
        OpenEvent.Builder("dysdk_call_host_fail").kv("package_name", packageName).kv("api_name", api).build().flush()
    }
}
