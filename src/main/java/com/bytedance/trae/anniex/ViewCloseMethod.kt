/*
 * Finishes the owner activity and then answers with code IDLXBridgeMethod.SUCCESS, so the page
 * hears back while its activity is closing. When there is no owner activity, it answers failure
 * code 0.
 */
package com.bytedance.trae.anniex

import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.IDLXBridgeMethod
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel

/** A hybrid page's view.close: closes the page (finishes the activity that shows it). */
class ViewCloseMethod : AbsViewCloseMethodIDL() {

    override fun handle(
        bridgeContext: IBDXBridgeContext,
        params: ViewCloseParamModel,
        callback: CompletionBlock<ViewCloseResultModel>
    ) {
        val activity = bridgeContext.ownerActivity
        if (activity == null) {
            callback.onFailure(0, "no page to close")
            return
        }
        // finish only schedules the close, so the callback below still runs.
        activity.finish()
        val result = createXModel(ViewCloseResultModel::class.java)
        result.code = IDLXBridgeMethod.SUCCESS
        callback.onSuccess(result)
    }
}
