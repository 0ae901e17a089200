package com.bytedance.trae.conversation

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.bytedance.trae.conversation.brainstorm.BrainstormActivity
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

/** The minimized voice bar shows while the voice chat this screen started runs minimized. */
internal fun ConversationActivity.applyMinimizedVoiceVisibility() {
    findViewById<View>(R.id.tv_minimized_voice)?.isVisible =
        iLaunchedActiveBrainstorm && BrainstormSessionHolder.state.value == BrainstormSessionHolder.HolderState.MINIMIZED
}

/** Opens the voice chat screen: a new voice session, or the minimized one again. */
internal fun ConversationActivity.openVoiceChat() {
    iLaunchedActiveBrainstorm = true
    startActivity(Intent(this, BrainstormActivity::class.java))
}

/** The input's voice chat button and minimized voice bar both open the voice chat screen. */
internal fun ConversationInputFragment.bindVoiceChat(view: View) {
    view.findViewById<View>(R.id.btn_voice_chat).setOnClickListener { (activity as ConversationActivity).openVoiceChat() }
    view.findViewById<View>(R.id.tv_minimized_voice).setOnClickListener { (activity as ConversationActivity).openVoiceChat() }
}
