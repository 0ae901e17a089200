// Stand-in for the maker's JS-bridge registry: the annotations that declare a bridge method, its
// permission and its models' fields.
package com.bytedance.sdk.xbridge.cn.registry.core.annotation

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgePermission(val permission: IDLXBridgeMethod.Access)

@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgeParamModel

@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgeResultModel

@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgeModelExtension

enum class DefaultType {
    NONE,
    INT,
}

/** A field's default; type NONE: it has none. */
@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgeDefaultValue(val intValue: Int = 0, val type: DefaultType = DefaultType.NONE)

@Retention(AnnotationRetention.RUNTIME)
annotation class XBridgeParamField(
    val isGetter: Boolean,
    val keyPath: String,
    val required: Boolean = false,
    val primitiveClassType: KClass<*> = Any::class,
    val defaultValue: XBridgeDefaultValue = XBridgeDefaultValue(),
)
