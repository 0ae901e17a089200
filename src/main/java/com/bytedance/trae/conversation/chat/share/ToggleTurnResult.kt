package com.bytedance.trae.conversation.chat.share

/**
 * toggleTurn 操作结果。
 */
enum class ToggleTurnResult {
    /**
     * Exactly one of these three outcomes is returned, so callers can handle them exhaustively.
     */
    SUCCESS,
    NOT_SHAREABLE, // Turn 不可分享
    LIMIT_REACHED, // 已达分享上限
}
