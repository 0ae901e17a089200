package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.conversation.fileupload.BizType

private const val TAG = "ShareResourcePreparer"

internal fun resolveConversationShareResourceBizType(
    uri: String,
    isSaasAccount: Boolean,
): BizType? =
    when {
        // Tested before isSaasAccount, so a matching URI gets RemoteResource for any account;
        // otherwise non-SaaS accounts get null.
        uri.startsWith("trae-res://remote_resource/") ||
            uri.contains("remote_resource") ||
            uri.endsWith(".trae") -> BizType.RemoteResource
        isSaasAccount -> BizType.Image
        else -> null
    }
