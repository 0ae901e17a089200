/*
 * Handles the conversation screen's popup menu actions: each handler first dismisses the
 * activity's menu popup, then opens the rename or delete dialog, toggles the pin state, or opens
 * the artifact list. Pinning takes one of two routes. With an automation identity it calls the
 * bridge registry in a coroutine on the activity's lifecycle scope and reports the result with a
 * toast. Otherwise it asks the view model to pin or unpin.
 */
package com.bytedance.trae.conversation

import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.products.ArtifactListActivity
import com.bytedance.trae.conversation.widget.MenuPopupWindow
import kotlinx.coroutines.launch

class ConversationActivityMenuClickListener internal constructor(
    private val activity: ConversationActivity,
    private val isPinned: Boolean,
) : MenuPopupWindow.OnMenuClickListener {

    override fun onRenameClick() {
        activity.menuPopupWindow?.dismiss()
        activity.showRenameDialog()
    }

    override fun onDeleteClick() {
        activity.menuPopupWindow?.dismiss()
        activity.showDeleteDialog()
    }

    override fun onPinClick() {
        activity.menuPopupWindow?.dismiss()
        val identity = activity.automationIdentity
        if (identity != null) {
            activity.lifecycleScope.launch {
                // Requests the opposite of the pin state captured when this listener was built;
                // the toast text is chosen from both that captured state and whether the call
                // succeeded.
                val success = TaskDomainAutomationExecutionBridgeRegistry.setPinned(identity, !isPinned)
                CustomToast.showLong(
                    activity,
                    if (success) {
                        if (isPinned) com.bytedance.trae.multilanguage.R.string.trae_conversation_toast_unpin_success
                        else com.bytedance.trae.multilanguage.R.string.trae_conversation_toast_pin_success
                    } else {
                        if (isPinned) com.bytedance.trae.multilanguage.R.string.trae_conversation_toast_unpin_failed
                        else com.bytedance.trae.multilanguage.R.string.trae_conversation_toast_pin_failed
                    },
                )
            }
        } else {
            // This fallback reads the current pin state from the view model rather than the
            // constructor flag.
            val conv = activity.viewModel.conversation.value
            if (conv?.isPinned == true) {
                activity.viewModel.unpinConversation()
            } else {
                activity.viewModel.pinConversation()
            }
        }
    }

    override fun onArtifactClick() {
        activity.menuPopupWindow?.dismiss()
        val conv = activity.viewModel.conversation.value ?: return
        val assistantMessages = activity.detailFragment?.messages
            ?.filter { it.isAssistantMessage() }
            .orEmpty()
        // Nothing opens when there is no assistant message.
        val message = assistantMessages.lastOrNull() ?: return
        // Use the turn of the latest assistant message that is already in history
        val turnId = if (message.isHistory) {
            message.turnId
        } else {
            assistantMessages.lastOrNull { it.isHistory }?.turnId
        }
        // Null ids become empty strings, and the creation time is always the latest assistant
        // message's, even when the turn comes from an earlier one.
        ArtifactListActivity.start(
            activity,
            conv.cliConversationId ?: "",
            turnId ?: "",
            conv.displayEnvironment ?: "",
            activity.viewModel.conversationId.value ?: "",
            conv.cliId ?: "",
            activity.resolveCurrentChatMode().value,
            message.createdAt,
        )
    }
}
