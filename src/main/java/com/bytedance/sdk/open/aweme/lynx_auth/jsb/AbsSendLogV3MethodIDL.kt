/*
 * Declares the bridge contract for "sendLogV3", through which a page hands over an event name and
 * a parameter map to be reported. Subclasses implement the reporting. The result model is empty,
 * so the call returns no data fields.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.jsb

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeMethodName
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeModelExtension
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamField
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgePermission
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces.XCoreIDLBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

/**
 * jsb上报事件
 */
abstract class AbsSendLogV3MethodIDL : XCoreIDLBridgeMethod<AbsSendLogV3MethodIDL.SendLogV3ParamModel, AbsSendLogV3MethodIDL.SendLogV3ResultModel>(){

    /**
     * The params array names the two keys, eventName and params, that the param model reads.
     */
    @XBridgeMethodName(name = "sendLogV3", params = ["eventName", "params"])
    override val name: String = "sendLogV3"

    /**
     * Access is private both in the annotation and in the property.
     */
    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface SendLogV3ParamModel : XBaseParamModel {
        /**
         * Both keys are required; params arrives as a map from string keys to values of any type,
         * nulls included.
         */
        @XBridgeParamField(isGetter = true, keyPath = "eventName", `required` = true)
        fun getEventName(): String?

        @XBridgeParamField(isGetter = true, keyPath = "params", `required` = true)
        fun getParams(): Map<String, Any?>?
    }
    
    @XBridgeResultModel
    interface SendLogV3ResultModel : XBaseResultModel

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "TicketID" to "36472")
    }
}
