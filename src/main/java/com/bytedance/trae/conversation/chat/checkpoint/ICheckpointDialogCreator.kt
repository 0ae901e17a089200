package com.bytedance.trae.conversation.chat.checkpoint

import android.content.Context
import android.view.View
import com.bytedance.trae.im.model.ConfirmInfo
import com.bytedance.trae.im.model.ParsedToolCallInfo

/** Builds the confirmation dialog of one kind of checkpoint: its content, title and two buttons. */
interface ICheckpointDialogCreator {
    fun createContentView(context: Context, toolCallInfo: ParsedToolCallInfo, confirmInfo: ConfirmInfo?): View

    fun getTitle(context: Context, toolCallInfo: ParsedToolCallInfo): String

    fun getPrimaryButtonText(context: Context): String

    fun getSecondaryButtonText(context: Context): String
}
