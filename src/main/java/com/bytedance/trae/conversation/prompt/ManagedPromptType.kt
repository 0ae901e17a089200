package com.bytedance.trae.conversation.prompt

/** The kinds of prompt the managed-prompt rounds choose between. */
enum class ManagedPromptType {
    BillingUpgrade,
    MobileIdeGuide,
}
