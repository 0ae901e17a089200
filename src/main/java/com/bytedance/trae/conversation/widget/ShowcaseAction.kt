/*
 * The two outcomes of tapping a showcase item, matched exhaustively through the sealed interface.
 */
package com.bytedance.trae.conversation.widget

import com.bytedance.trae.conversation.tracker.ShowcaseAttribution

/** What a tapped showcase item does: send its prompt, or put the connect-desktop prompt in the input. */
sealed interface ShowcaseAction {
    /**
     * gitPrompt may be null, while prompt is always present.
     */
    data class SendPrompt(val prompt: String, val gitPrompt: String?) : ShowcaseAction

    data class ConnectDesktop(val prompt: String, val attribution: ShowcaseAttribution?) : ShowcaseAction
}
