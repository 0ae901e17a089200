// Stand-in for the maker's JS-bridge registry: the base of a bridge method declared by its param
// and result models; a call builds the param model from the page's values and hands the result back.
package com.bytedance.sdk.xbridge.cn.registry.core.bridgeInterfaces

import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseParamModel
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.XBaseResultModel
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel
import com.bytedance.sdk.xbridge.cn.registry.core.utils.xModelValues
import java.lang.reflect.ParameterizedType

abstract class XCoreIDLBridgeMethod<P : XBaseParamModel, R : XBaseResultModel> : IDLXBridgeMethod {

    abstract fun handle(bridgeContext: IBDXBridgeContext, params: P, callback: CompletionBlock<R>)

    override fun call(bridgeContext: IBDXBridgeContext, params: Map<String, Any?>, callback: IDLXBridgeMethod.Callback) {
        handle(bridgeContext, createXModel(paramModelClass(), params), object : CompletionBlock<R> {
            override fun onSuccess(result: R) = callback.invoke(IDLXBridgeMethod.SUCCESS, "", xModelValues(result))

            override fun onFailure(code: Int, msg: String) = callback.invoke(code, msg, emptyMap())
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun paramModelClass(): Class<P> {
        var type = javaClass.genericSuperclass
        while (!(type is ParameterizedType && type.rawType == XCoreIDLBridgeMethod::class.java)) {
            type = (type as Class<*>).genericSuperclass
        }
        return type.actualTypeArguments[0] as Class<P>
    }
}
