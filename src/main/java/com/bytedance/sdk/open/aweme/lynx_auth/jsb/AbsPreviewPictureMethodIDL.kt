/*
 * Declares the bridge contract for "preview_picture", a call in which a page passes a list of
 * image URLs with display options. It fixes the method name, private access, a seven-field param
 * model and an empty result model, and subclasses supply the behaviour. Unlike the other bridge
 * method names in this package, this one is snake_case, as are its keys.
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
 * jsb预览图片
 */
abstract class AbsPreviewPictureMethodIDL : XCoreIDLBridgeMethod<AbsPreviewPictureMethodIDL.PreviewPictureParamModel, AbsPreviewPictureMethodIDL.PreviewPictureResultModel>(){

    /**
     * The params array lists the same seven keys, in the same order, as the keyPaths of
     * PreviewPictureParamModel.
     */
    @XBridgeMethodName(
        name = "preview_picture",
        params = ["image_url_list", "enable_download", "position", "enable_loop", "enable_drag_dismiss", "title_list", "size"]
    )
    /**
     * Kept equal to the name in the annotation above.
     */
    override val name: String = "preview_picture"

    @XBridgePermission(permission = IDLXBridgeMethod.Access.PRIVATE)
    override val access: IDLXBridgeMethod.Access = IDLXBridgeMethod.Access.PRIVATE

    @XBridgeParamModel
    interface PreviewPictureParamModel : XBaseParamModel {
        /**
         * Only image_url_list is required, and primitiveClassType gives its element type as
         * String. Every other getter is nullable, so a handler chooses its own value when a key is
         * missing. position and size are typed only as Number.
         */
        @XBridgeParamField(isGetter = true, keyPath = "image_url_list", primitiveClassType = String::class, `required` = true)
        fun getImage_url_list(): List<String?>?

        @XBridgeParamField(isGetter = true, keyPath = "enable_download", `required` = false)
        fun getEnable_download(): Boolean?

        @XBridgeParamField(isGetter = true, keyPath = "position", `required` = false)
        fun getPosition(): Number?

        @XBridgeParamField(isGetter = true, keyPath = "enable_loop", `required` = false)
        fun getEnable_loop(): Boolean?

        @XBridgeParamField(isGetter = true, keyPath = "enable_drag_dismiss", `required` = false)
        fun getEnable_drag_dismiss(): Boolean?

        @XBridgeParamField(isGetter = true, keyPath = "title_list", primitiveClassType = String::class, `required` = false)
        fun getTitle_list(): List<String?>?

        @XBridgeParamField(isGetter = true, keyPath = "size", `required` = false)
        fun getSize(): Number?
    }
    
    /**
     * No fields, so the call reports only success or failure.
     */
    @XBridgeResultModel
    interface PreviewPictureResultModel : XBaseResultModel

    companion object {
        @XBridgeModelExtension
        val extensionMetaInfo: Map<String, Any> = mapOf(
            "IDLVersion" to "1006",
            "UID" to "61386193246f1a0056c4c2e8")
    }
}
