/*
 * Declares the abstract bridge method x.getBindState, which takes an accountAuthType parameter and
 * returns an isBind result, leaving the handling to concrete subclasses. Annotations on the name,
 * the access level and the nested parameter and result interfaces describe the method and map each
 * model property to a keyPath string.
 */
package unnamed

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.DefaultType
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeDefaultValue
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeMethodName
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeModelExtension
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamField
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgePermission
import com.bytedance.sdk.xbridge.cn.registry.core.annotation.XBridgeResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces.XCoreIDLBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

abstract class AbsXGetBindStateMethodIDL : XCoreIDLBridgeMethod<AbsXGetBindStateMethodIDL.XGetBindStateParamModel, AbsXGetBindStateMethodIDL.XGetBindStateResultModel>() {
    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf("TicketID" to "39326")
    }

    /**
     * The annotation's name, params and results repeat the property value below and the keyPath
     * strings in the nested models, so a rename must change all of them together.
     */
    @XBridgeMethodName(name = "x.getBindState", params = ["accountAuthType"], results = ["isBind"])
    override val name: String = "x.getBindState"

    /**
     * The access level is set to PRIVATE both in the annotation and in the property.
     */
    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface XGetBindStateParamModel : XBaseParamModel {

        /**
         * The field is marked required yet carries an INT default of 1, while the property type is
         * Number rather than Int.
         */
        @get:XBridgeParamField(
            isGetter = true, keyPath = "accountAuthType", required = true, defaultValue = XBridgeDefaultValue(intValue = 1, type = DefaultType.INT)
        )
        val accountAuthType: Number
    }

    @XBridgeResultModel
    interface XGetBindStateResultModel : XBaseResultModel {

        /**
         * The getter and the setter are both annotated with the same isBind keyPath, and the
         * property is nullable.
         */
        @get:XBridgeParamField(isGetter = true, keyPath = "isBind", required = true)
        @set:XBridgeParamField(isGetter = false, keyPath = "isBind", required = true)
        var isBind: Boolean?
    }
}
