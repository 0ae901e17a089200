/*
 * These are the three display states that PureShowWidgetPresentationState.resolve picks between.
 */
package com.bytedance.trae.conversation.chat.block.renderer

internal enum class PureShowWidgetPresentationMode {
    SHOW_LOADING,
    SHOW_COMPLETED,
    KEEP_COMPLETED,
}
