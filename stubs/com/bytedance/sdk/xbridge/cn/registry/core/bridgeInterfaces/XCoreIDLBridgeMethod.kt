// Stand-in for the maker's JS-bridge registry: the base of a bridge method declared by its param
// and result models.
package com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces

import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel

abstract class XCoreIDLBridgeMethod<P : XBaseParamModel, R : XBaseResultModel> : IDLXBridgeMethod
