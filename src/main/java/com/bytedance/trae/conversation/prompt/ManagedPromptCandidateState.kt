/*
 * A candidate is ineligible, still preparing, or eligible; only Eligible carries the candidate
 * itself.
 */
package com.bytedance.trae.conversation.prompt

sealed class ManagedPromptCandidateState {
    object Ineligible : ManagedPromptCandidateState()
    object Preparing : ManagedPromptCandidateState()
    data class Eligible(val candidate: ManagedPromptCandidate) : ManagedPromptCandidateState()
}
