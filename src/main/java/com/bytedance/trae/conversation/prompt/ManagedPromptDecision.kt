/*
 * Possible prompt choices: show a candidate, cool down until a millisecond time, wait for guide or
 * billing, or show nothing.
 */
package com.bytedance.trae.conversation.prompt

sealed class ManagedPromptDecision {
    data class Show(val candidate: ManagedPromptCandidate) : ManagedPromptDecision()
    data class CoolingDown(val nextEligibleAtMillis: Long) : ManagedPromptDecision()
    object WaitForGuide : ManagedPromptDecision()
    object WaitForBilling : ManagedPromptDecision()
    object NothingToShow : ManagedPromptDecision()
}
