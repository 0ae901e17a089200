/*
 * Declares the abstract bridge method registered under the name annie.redirectTo; being abstract,
 * it leaves the behaviour to a subclass. The annotated name, access level, parameter model and
 * result model describe the call to the XBridge registry. The parameter model exposes a required
 * url string under the key url. The result model adds no fields, and the companion map supplies
 * extension metadata.
 */
package com.bytedance.annie.pro.bridge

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

abstract class AbsAnnieNavigateToMethodIDL :
    XCoreIDLBridgeMethod<AbsAnnieNavigateToMethodIDL.AnnieNavigateToParamModel, AbsAnnieNavigateToMethodIDL.AnnieNavigateToResultModel>() {

    @field:XBridgeMethodName(
        name = "annie.redirectTo",
        params = [""],
        results = ["url"]
    )
    override val name: String = "annie.redirectTo"

    @field:XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface AnnieNavigateToParamModel : XBaseParamModel {
        /**
         * Getter and setter carry separate annotations, with isGetter true and false, and both are
         * bound to the same required key.
         */
        @get:XBridgeParamField(isGetter = true, keyPath = "url", required = true)
        @set:XBridgeParamField(isGetter = false, keyPath = "url", required = true)
        var url: String
    }

    @XBridgeResultModel
    interface AnnieNavigateToResultModel : XBaseResultModel {

    }

    companion object {
        /**
         * The field target puts this annotation on the backing field of the map rather than on its
         * getter.
         */
        @field:XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf("TicketID" to "29548")
    }
}
