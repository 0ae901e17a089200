/*
 * Possible outcomes of restoring a task's environment, from cloud through unavailable.
 */
package com.bytedance.trae.conversation.environment

enum class TaskEnvironmentRestoreStatus {
    CLOUD,
    READY,
    NEEDS_WORKSPACE,
    UNVERIFIED,
    UNAVAILABLE,
}
