/*
 * Outcome of one display attempt, which ManagedPromptAttemptPolicy turns into the round's next
 * action.
 */
package com.bytedance.trae.conversation.prompt

enum class ManagedPromptDisplayOutcome {
    Shown,
    TemporarilyBlocked,
    NotShown,
}
