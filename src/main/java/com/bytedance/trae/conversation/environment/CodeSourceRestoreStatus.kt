package com.bytedance.trae.conversation.environment

/**
 * Code source recovery stages, as set by the task environment controller.
 */
enum class CodeSourceRestoreStatus {
    NOT_REQUIRED,
    RESOLVING,
    RESOLVED,
    FAILED,
    MANUAL
}
