/*
 * Lists the phases of one question submission, where the attempt states and Failed carry the
 * decision so later steps can still use it.
 */
package com.bytedance.trae.conversation.chat.checkpoint

sealed interface AskUserQuestionSubmissionState {
    data object Editing : AskUserQuestionSubmissionState

    data class PendingFeedback(
        val attemptId: Long,
        val decision: CheckpointDecision,
    ) : AskUserQuestionSubmissionState

    data class Submitting(
        val attemptId: Long,
        val decision: CheckpointDecision,
    ) : AskUserQuestionSubmissionState

    data object Completed : AskUserQuestionSubmissionState

    /**
     * Keeps the decision next to the failure result, not tied to any attempt id.
     */
    data class Failed(
        val decision: CheckpointDecision,
        val result: CheckpointSubmissionResult.Failed,
    ) : AskUserQuestionSubmissionState

    /**
     * Entered only from Failed, and like Editing it allows a new attempt.
     */
    data object EditingAfterFailure : AskUserQuestionSubmissionState
}
