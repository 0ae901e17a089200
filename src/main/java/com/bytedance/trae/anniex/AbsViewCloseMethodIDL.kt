/*
 * Declares the bridge contract for the view.close call as an abstract class whose subclass
 * performs the actual work. The annotations describe the name, private access and the two models,
 * and the overriding properties repeat those values. The parameter model is empty, while the
 * result model carries one required numeric field, code, which the results list names.
 */
package com.bytedance.trae.anniex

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

@Suppress("BoundsViolation")
abstract class AbsViewCloseMethodIDL : XCoreIDLBridgeMethod<AbsViewCloseMethodIDL.ViewCloseParamModel, AbsViewCloseMethodIDL.ViewCloseResultModel>() {

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "TicketID" to "26736"
        )
    }

    /**
     * The results entry "code" must match the keyPath on ViewCloseResultModel.code, and params
     * stays empty because ViewCloseParamModel declares no fields.
     */
    @XBridgeMethodName(
        name = "view.close",
        params = [""],
        results = ["code"]
    )
    override val name = "view.close"

    /**
     * Access is PRIVATE here, and the annotation and the property must carry the same level.
     */
    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface ViewCloseParamModel : XBaseParamModel


    @XBridgeResultModel
    interface ViewCloseResultModel : XBaseResultModel {


        /**
         * The getter and setter both map to keyPath "code" with required set to true, so the field
         * is declared mandatory in both reading and writing.
         */
        @get:XBridgeParamField(
            isGetter = true, keyPath = "code", required = true
        )
        @set:XBridgeParamField(
            isGetter = false, keyPath = "code", required = true
        )
        /**
         * Typed as Number, so any Kotlin numeric value, such as an Int 0 or a Double 1.0, can be
         * assigned.
         */
        var code: Number

    }


}
