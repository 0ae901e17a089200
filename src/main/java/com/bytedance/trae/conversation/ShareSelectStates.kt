/*
 * Back-press interception is enabled only while share selection is active, then the selection UI
 * is refreshed.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.chat.share.ShareSelectState

/**
 * 消息分享选择状态：切换返回拦截与分享选择 UI。
 */
fun ConversationActivity.applyShareSelectState(state: ShareSelectState) {
    shareSelectBackCallback.isEnabled = state.isActive
    updateShareSelectUI(state)
}
