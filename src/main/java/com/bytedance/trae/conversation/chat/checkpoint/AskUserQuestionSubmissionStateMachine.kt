/*
 * Walks one question submission through its phases. begin opens an attempt that either waits for
 * feedback, to be followed by startSubmitting or cancelPendingFeedback, or goes straight to
 * submitting; accept or fail then settles it, and editAfterFailure reopens editing. Each method
 * checks the current state and attempt id, and returns null or false without changing state when
 * they do not match, so late calls for an older attempt are ignored.
 */
package com.bytedance.trae.conversation.chat.checkpoint

class AskUserQuestionSubmissionStateMachine {
    var state: AskUserQuestionSubmissionState = AskUserQuestionSubmissionState.Editing
        private set

    /**
     * Raised before use, so the first id is 1 and ids never repeat within one instance.
     */
    private var nextAttemptId: Long = 0

    fun begin(
        decision: CheckpointDecision,
        waitForFeedback: Boolean,
    ): Long? {
        val current = state
        // A new attempt may only start while editing or after a failed attempt.
        if (
            current !is AskUserQuestionSubmissionState.Editing &&
            current !is AskUserQuestionSubmissionState.EditingAfterFailure &&
            current !is AskUserQuestionSubmissionState.Failed
        ) {
            return null
        }
        nextAttemptId += 1
        val attemptId = nextAttemptId
        state = if (waitForFeedback) {
            AskUserQuestionSubmissionState.PendingFeedback(attemptId, decision)
        } else {
            AskUserQuestionSubmissionState.Submitting(attemptId, decision)
        }
        return attemptId
    }

    fun startSubmitting(attemptId: Long): CheckpointDecision? {
        val current = state as? AskUserQuestionSubmissionState.PendingFeedback ?: return null
        // For example, with state PendingFeedback(2, d), startSubmitting(1) returns null and
        // leaves the state unchanged.
        if (current.attemptId != attemptId) return null
        state = AskUserQuestionSubmissionState.Submitting(attemptId, current.decision)
        return current.decision
    }

    fun cancelPendingFeedback(): Boolean {
        if (state !is AskUserQuestionSubmissionState.PendingFeedback) return false
        state = AskUserQuestionSubmissionState.Editing
        return true
    }

    fun accept(attemptId: Long): Boolean {
        val current = state as? AskUserQuestionSubmissionState.Submitting ?: return false
        // Only the attempt now submitting can settle, so results for older ids are ignored.
        if (current.attemptId != attemptId) return false
        state = AskUserQuestionSubmissionState.Completed
        return true
    }

    fun fail(
        attemptId: Long,
        result: CheckpointSubmissionResult.Failed,
    ): Boolean {
        val current = state as? AskUserQuestionSubmissionState.Submitting ?: return false
        if (current.attemptId != attemptId) return false
        state = AskUserQuestionSubmissionState.Failed(
            decision = current.decision,
            result = result,
        )
        return true
    }

    /**
     * Throws away the stored decision and failure result.
     */
    fun editAfterFailure(): Boolean {
        if (state !is AskUserQuestionSubmissionState.Failed) return false
        state = AskUserQuestionSubmissionState.EditingAfterFailure
        return true
    }
}
