/*
 * A submission either is accepted or fails; a failure may carry a message to show the user.
 */
package com.bytedance.trae.conversation.chat.checkpoint

/** What became of a checkpoint answer sent to the server. */
sealed class CheckpointSubmissionResult {
    data object Accepted : CheckpointSubmissionResult()

    data class Failed(val message: String? = null) : CheckpointSubmissionResult()
}
