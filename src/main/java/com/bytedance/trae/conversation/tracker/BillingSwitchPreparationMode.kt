/*
 * Billing switch preparation modes, each paired with its snake_case string value.
 */
package com.bytedance.trae.conversation.tracker

enum class BillingSwitchPreparationMode(val value: String) {
    PromptEligible("prompt_eligible"),
    SilentRecovery("silent_recovery")
}
