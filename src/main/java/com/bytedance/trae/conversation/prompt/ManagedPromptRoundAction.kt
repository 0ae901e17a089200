package com.bytedance.trae.conversation.prompt

/** What a prompt round does after one candidate's attempt. */
enum class ManagedPromptRoundAction {
    Complete,
    Retry,
    ContinueToLowerPriority,
}
