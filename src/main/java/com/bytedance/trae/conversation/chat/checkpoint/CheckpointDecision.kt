/*
 * An answer names its task and, when known, the plan item and tool. Approve and Cancel carry the
 * same fields, so callers tell them apart only by type.
 */
package com.bytedance.trae.conversation.chat.checkpoint

/** The user's answer to a checkpoint of a task's plan item: go on with it, or cancel the task. */
sealed class CheckpointDecision {
    abstract val taskId: String
    abstract val planItemId: String?
    abstract val toolName: String?

    data class Approve(override val taskId: String, override val planItemId: String?, override val toolName: String?) : CheckpointDecision()

    data class Cancel(override val taskId: String, override val planItemId: String?, override val toolName: String?) : CheckpointDecision()
}
