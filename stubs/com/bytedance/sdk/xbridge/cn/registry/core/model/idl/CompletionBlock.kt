// Stand-in for the maker's JS-bridge registry: how a bridge method answers the page.
package com.bytedance.sdk.xbridge.cn.registry.core.model.idl

interface CompletionBlock<R : XBaseResultModel> {
    fun onSuccess(result: R)

    fun onFailure(code: Int, msg: String)
}
