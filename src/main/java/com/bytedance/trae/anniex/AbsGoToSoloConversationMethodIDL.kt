/*
 * Declares the bridge contract for the goToSoloConversation call as an abstract class, so a
 * concrete subclass supplies only the handling. The annotations describe the method's name, its
 * public access and its parameter and result models, and the properties below return the same
 * values. Both models are empty interfaces, so the call takes no arguments and returns nothing
 * beyond the base models.
 */
package com.bytedance.trae.anniex

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeMethodName
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeModelExtension
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgePermission
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces.XCoreIDLBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

@Suppress("BoundsViolation")
abstract class AbsGoToSoloConversationMethodIDL : XCoreIDLBridgeMethod<AbsGoToSoloConversationMethodIDL.GoToSoloConversationParamModel, AbsGoToSoloConversationMethodIDL.GoToSoloConversationResultModel>() {

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "TicketID" to "0"
        )
    }

    /**
     * The annotation name and the overriding name property hold the same string, so a rename must
     * touch both or the declared and registered names would differ.
     */
    @XBridgeMethodName(
        name = "goToSoloConversation",
        params = [""],
        results = [""]
    )
    override val name = "goToSoloConversation"

    /**
     * The permission annotation and the access property must agree.
     */
    @XBridgePermission(permission = IDLXBridgeMethod.Access.PUBLIC)
    override val access = IDLXBridgeMethod.Access.PUBLIC

    /**
     * No fields are declared, matching the empty params entry above.
     */
    @XBridgeParamModel
    interface GoToSoloConversationParamModel : XBaseParamModel


    @XBridgeResultModel
    interface GoToSoloConversationResultModel : XBaseResultModel


}
