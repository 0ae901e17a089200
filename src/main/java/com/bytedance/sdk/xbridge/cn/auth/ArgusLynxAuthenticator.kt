/*
 * Checks bridge calls from Lynx containers through an Argus delegate and lets calls from other
 * platforms through. doAuth builds JSBCallParams from the method's name and mapped access level
 * plus the call's namespace and URL. It then asks the delegate for a verdict and marks blocked
 * calls on the call object itself. Finally it turns the verdict and any rewrite payload into an
 * AuthResult.
 */
package com.bytedance.sdk.xbridge.cn.auth

import com.bytedance.ies.argus.api.ArgusLynxDelegate
import com.bytedance.ies.argus.api.params.JSBCallParams
import com.bytedance.ies.argus.api.params.JSBCallRewritePayload
import com.bytedance.ies.argus.bean.ArgusContainerType
import com.bytedance.sdk.xbridge.cn.PlatformType
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthBridgeAccess
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthResult
import com.bytedance.sdk.xbridge.cn.protocol.auth.Authenticator
import com.bytedance.sdk.xbridge.cn.protocol.entity.BaseBridgeCall
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod

class ArgusLynxAuthenticator(
    private val authVerifier: ArgusLynxDelegate
) : Authenticator {

    override fun doAuth(call: BaseBridgeCall<*>, method: IDLXBridgeMethod): AuthResult {
        if (call.platformType == PlatformType.LYNX) {
            val jsbCallRewritePayload = JSBCallParams(
                method.name,
                AuthBridgeAccess.getAccess(method.access.value),
                call.namespace,
                ArgusContainerType.LYNX,
                call.url,
            )
            val aspectVerifyResult = authVerifier.verifyJSBCall(jsbCallRewritePayload)
            // Block and pass are read separately: code -1 and the reason are written only when
            // isBlock is true, while the returned result follows isPass.
            if (aspectVerifyResult.isBlock) {
                call.code = -1
                call.message = "not authorized by LynxAuthenticator, reason: ${aspectVerifyResult.reason}"
            }

            return AuthResult(aspectVerifyResult.isPass).also {
                // A null rewrite payload leaves authUrl and authFeId null.
                it.authUrl = (aspectVerifyResult.rewritePayload as JSBCallRewritePayload?)?.authUrl
                it.authFeId = (aspectVerifyResult.rewritePayload as JSBCallRewritePayload?)?.authFeId
                it.needReport = false
            }
        }
        // Calls from any platform other than Lynx pass without verification.
        return AuthResult(true)
    }
}
