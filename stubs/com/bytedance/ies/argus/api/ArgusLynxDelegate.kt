// Stand-in for the maker's Argus security SDK (com.bytedance.ies.argus): the host's verifier of Lynx bridge calls.
package com.bytedance.ies.argus.api

import com.bytedance.ies.argus.api.params.JSBCallParams

/** What the verifier decided about one bridge call. */
class ArgusVerifyResult(val isPass: Boolean, val isBlock: Boolean = !isPass, val reason: String? = null, val rewritePayload: Any? = null)

fun interface ArgusLynxDelegate {
    fun verifyJSBCall(params: JSBCallParams): ArgusVerifyResult
}
