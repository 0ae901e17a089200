/*
 * Declares the bridge contract for a "bindPhone" call from a page: the method name, private
 * access, a param model read through getters and an empty result model. Subclasses supply the
 * handling, while the annotations describe the call's shape to the xbridge registry.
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
 * jsb绑定手机号
 */
abstract class AbsBindPhoneMethodIDL : XCoreIDLBridgeMethod<AbsBindPhoneMethodIDL.BindPhoneParamModel, AbsBindPhoneMethodIDL.BindPhoneResultModel>(){

    /**
     * The params array names the same two keys as the param model's keyPaths, and the annotated
     * name matches the property value.
     */
    @XBridgeMethodName(name = "bindPhone", params = ["type", "fromCharge"])
    override val name: String = "bindPhone"

    /**
     * The annotation and the property both state PRIVATE; they have to agree.
     */
    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface BindPhoneParamModel : XBaseParamModel {
        /**
         * Both fields are marked required; fromCharge is typed only as Number, with no narrower
         * numeric type fixed here.
         */
        @XBridgeParamField(isGetter = true, keyPath = "type", primitiveClassType = String::class, `required` = true)
        fun getType(): String?

        @XBridgeParamField(isGetter = true, keyPath = "fromCharge", `required` = true)
        fun getFromCharge(): Number?
    }

    /**
     * No fields, so a successful call returns no data.
     */
    @XBridgeResultModel
    interface BindPhoneResultModel : XBaseResultModel

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "TicketID" to "22088")
    }
}
