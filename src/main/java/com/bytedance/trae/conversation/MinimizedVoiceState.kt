package com.bytedance.trae.conversation

import androidx.lifecycle.Lifecycle
import com.bytedance.trae.conversation.brainstorm.BrainstormSessionHolder

/**
 * Apply brainstorm holder state to Activity-side state.
 *
 * Responsibilities:
 * - Clear the launched-brainstorm flag on IDLE / TERMINATED
 * - Refresh minimized voice visibility (only while RESUMED)
 */
internal fun ConversationActivity.applyMinimizedVoiceState(
    state: BrainstormSessionHolder.HolderState
) {
    // Any other holder state leaves the flag as it is. The flag is cleared even when the page is
    // not resumed.
    if (state == BrainstormSessionHolder.HolderState.IDLE ||
        state == BrainstormSessionHolder.HolderState.TERMINATED
    ) {
        iLaunchedActiveBrainstorm = false
    }
    // Visibility is not refreshed in the background. A later call while RESUMED applies it.
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
    applyMinimizedVoiceVisibility()
}
