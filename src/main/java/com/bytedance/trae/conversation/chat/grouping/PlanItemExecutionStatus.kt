package com.bytedance.trae.conversation.chat.grouping

/**
 * Plan item execution status
 */
enum class PlanItemExecutionStatus {
    /** Pending - waiting to execute */
    PENDING,

    /** Running - currently executing */
    RUNNING,

    /** Success - execution completed successfully */
    SUCCESS,

    /** Failed - execution encountered an error */
    FAILED,

    /** Skipped - execution skipped */
    SKIPPED,

    /** Waiting confirm - awaiting user confirmation to proceed */
    WAITING_CONFIRM,

    /** Waiting confirm redlist - waiting for red-listed operation confirmation */
    WAITING_CONFIRM_REDLIST,

    /** Canceled - execution was canceled */
    CANCELED
}
