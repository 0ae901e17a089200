/*
 * Declares the bridge contract for "getGuestMode", which takes no parameters and answers with a
 * single boolean, guest_mode_enabled. Subclasses do the work and fill the result through the
 * setter, and access is private.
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
 * jsb获取当前宿主是否允许游客模式
 */
abstract class AbsGetGuestModeMethodIDL : XCoreIDLBridgeMethod<AbsGetGuestModeMethodIDL.GetGuestModeParamModel, AbsGetGuestModeMethodIDL.GetGuestModeResultModel>(){

    /**
     * Only results are listed here, matching the empty param model below.
     */
    @XBridgeMethodName(name = "getGuestMode", results = ["guest_mode_enabled"])
    override val name: String = "getGuestMode"

    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    /**
     * Empty, so a page passes nothing for this call.
     */
    @XBridgeParamModel
    interface GetGuestModeParamModel : XBaseParamModel
    
    @XBridgeResultModel
    interface GetGuestModeResultModel : XBaseResultModel {
        /**
         * Getter and setter share the keyPath "guest_mode_enabled". isGetter tells which one reads
         * and which one writes the same result field, and the field is marked required.
         */
        @XBridgeParamField(isGetter = true, keyPath = "guest_mode_enabled", `required` = true)
        fun getGuestModeEnabled(): Boolean?

        @XBridgeParamField(isGetter = false, keyPath = "guest_mode_enabled", `required` = true)
        fun setGuestModeEnabled(guestModeEnabled: Boolean?)
    }

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "TicketID" to "26955")
    }
}
