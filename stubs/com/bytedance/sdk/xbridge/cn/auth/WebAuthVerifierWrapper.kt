// Stand-in for the maker's JS-bridge SDK: the web page checker. Public methods pass; private ones only for pages on the host's trusted hosts.
package com.bytedance.sdk.xbridge.cn.auth

import android.net.Uri
import com.bytedance.sdk.xbridge.cn.auth.bean.AuthResult
import com.bytedance.sdk.xbridge.cn.protocol.entity.BaseBridgeCall
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod

open class WebAuthVerifierWrapper(private val trustedHosts: Set<String>) {
    open fun doAuth(call: BaseBridgeCall<*>, method: IDLXBridgeMethod): AuthResult {
        if (method.access == IDLXBridgeMethod.Access.PUBLIC) return AuthResult(true)
        val host = call.url?.let { Uri.parse(it).host }
        return if (host != null && host in trustedHosts) AuthResult(true)
        else AuthResult(false, "${method.name} is private and $host is not trusted")
    }
}
