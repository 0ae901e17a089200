// Stand-in for the maker's JS-bridge SDK: a check run on a bridge call before its method.
package com.bytedance.sdk.xbridge.cn.protocol.auth

import com.bytedance.sdk.xbridge.cn.auth.bean.AuthResult
import com.bytedance.sdk.xbridge.cn.protocol.entity.BaseBridgeCall
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod

interface Authenticator {
    fun doAuth(call: BaseBridgeCall<*>, method: IDLXBridgeMethod): AuthResult
}
