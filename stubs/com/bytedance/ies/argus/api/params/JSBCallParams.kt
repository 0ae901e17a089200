// Stand-in for the maker's Argus security SDK: one Lynx bridge call as the verifier sees it, and the page it may be rewritten to.
package com.bytedance.ies.argus.api.params

import com.bytedance.ies.argus.bean.ArgusContainerType
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthBridgeAccess

class JSBCallParams(
    val methodName: String,
    val access: AuthBridgeAccess,
    val namespace: String?,
    val containerType: ArgusContainerType,
    val url: String?,
)

class JSBCallRewritePayload(val authUrl: String?, val authFeId: String?)
