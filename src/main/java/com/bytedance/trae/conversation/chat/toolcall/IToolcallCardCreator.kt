/*
 * Builds an Android View card from parsed tool call info.
 */
package com.bytedance.trae.conversation.chat.toolcall

import android.content.Context
import android.view.View
import com.bytedance.trae.im.model.ParsedToolCallInfo

/**
 * 工具调用卡片创建器接口
 */
interface IToolcallCardCreator {
    /**
     * Never returns null, unlike the detail creator.
     */
    fun create(context: Context, toolCallInfo: ParsedToolCallInfo): View
}
