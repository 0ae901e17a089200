/*
 * Passes web bridge calls to a WebAuthVerifierWrapper and lets calls from other platforms through.
 * When the check fails, it writes code -1 and the verifier's authMsg into the call, then returns
 * the verifier's result unchanged.
 */
package com.bytedance.sdk.xbridge.cn.auth

import com.bytedance.sdk.xbridge.cn.PlatformType
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthResult
import com.bytedance.sdk.xbridge.cn.protocol.auth.Authenticator
import com.bytedance.sdk.xbridge.cn.protocol.entity.BaseBridgeCall
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod

class StandardWebAuthenticator(val authVerifier: WebAuthVerifierWrapper) : Authenticator {

    override fun doAuth(call: BaseBridgeCall<*>, method: IDLXBridgeMethod): AuthResult {
        if (call.platformType == PlatformType.WEB) {
            val authResult = authVerifier.doAuth(call, method)
            if (authResult.passed.not()) {
                call.code = -1
                call.message = "not authorized by WebAuthenticator, reason: ${authResult.authMsg}"
            }
            return authResult
        }
        return AuthResult(true)
    }
}
