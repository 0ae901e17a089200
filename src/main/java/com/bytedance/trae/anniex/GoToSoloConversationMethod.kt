/*
 * Handles the bridge call by starting the conversation activity from the page's owner activity and
 * answering success with an empty result model. When there is no owner activity, it answers
 * failure code 0 and starts nothing.
 */
package com.bytedance.trae.anniex

import android.content.Intent
import com.bytedance.sdk.xbridge.cn.registry.core.IBDXBridgeContext
import com.bytedance.sdk.xbridge.cn.registry.core.model.idl.CompletionBlock
import com.bytedance.sdk.xbridge.cn.registry.core.utils.createXModel

/** A hybrid page's goToSoloConversation: opens the conversation screen for a new solo chat. */
class GoToSoloConversationMethod : AbsGoToSoloConversationMethodIDL() {

    override fun handle(
        bridgeContext: IBDXBridgeContext,
        params: GoToSoloConversationParamModel,
        callback: CompletionBlock<GoToSoloConversationResultModel>
    ) {
        val activity = bridgeContext.ownerActivity
        if (activity == null) {
            callback.onFailure(0, "no activity to open the conversation from")
            return
        }
        // Named by class name: the conversation screen comes into the build with its own issue.
        val intent = Intent().setClassName(activity, CONVERSATION_ACTIVITY)
        // Success is reported as soon as startActivity returns, before the screen appears. If the
        // class is absent from the build, startActivity throws and neither callback fires.
        activity.startActivity(intent)
        callback.onSuccess(createXModel(GoToSoloConversationResultModel::class.java))
    }

    companion object {
        const val CONVERSATION_ACTIVITY = "com.bytedance.trae.conversation.ConversationActivity"
    }
}
