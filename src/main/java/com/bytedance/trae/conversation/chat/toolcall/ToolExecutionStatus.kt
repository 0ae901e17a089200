package com.bytedance.trae.conversation.chat.toolcall

/**
 * 工具执行状态枚举
 */
enum class ToolExecutionStatus {
    /**
     * Also the fallback for a null or unrecognised status string.
     */
    PENDING,    // 等待执行
    RUNNING,    // 执行中
    SUCCESS,    // 执行成功
    FAILED,     // 执行失败
    SKIPPED,    // 已跳过
    CANCELED;   // 已取消
    
    /**
     * fromString matching is case-sensitive, so other spellings such as "SUCCESS" fall back to
     * PENDING.
     */
    companion object {
        /**
         * 从字符串转换状态
         * 
         * @param status 状态字符串（可能为 null）
         * @return 对应的状态枚举值，"error" 映射为 FAILED，未知值或 null 返回 PENDING
         */
        fun fromString(status: String?): ToolExecutionStatus = when(status) {
            "success" -> SUCCESS
            "failed", "error" -> FAILED
            "pending" -> PENDING
            "canceled" -> CANCELED
            "running" -> RUNNING
            "skipped" -> SKIPPED
            else -> PENDING
        }
    }
}
