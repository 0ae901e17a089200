/*
 * Resolves the conversation to open from its id and any launch-time copy. On success it updates
 * the view model, identity, title and detail fragment, then shows the detail and input panes. If
 * nothing resolves or preparation throws, it shows the load-error layout instead. Loading is
 * hidden in every outcome.
 */
package com.bytedance.trae.conversation

import android.view.View
import com.bytedance.trae.im.service.Conversation
import com.bytedance.trae.utils.logger.TraeLogUtil

import java.util.concurrent.CancellationException

internal suspend fun ConversationActivity.prepareExistingConversationForOpen(
    conversationId: String,
    launchConversation: Conversation?
) {
    try {
        val conversation = ConversationUtils.prepareInitialConversation(
            conversationId = conversationId,
            conversation = launchConversation
        )
        if (conversation != null) {
            viewModel.updateConversation(conversation)
            restoreAutomationIdentity(
                conversationId = conversationId,
                conversation = conversation
            )
            updateConversationTitleInfo(conversation)
            detailFragment?.setConversation(conversation)
            loadConversationFullDetailIfNeeded(
                conversation = conversation
            )
            binding.layoutLoadError.visibility = View.GONE
            binding.detailFragmentContainer.visibility = View.VISIBLE
            binding.inputFragmentContainer.visibility = View.VISIBLE
            // Cleared only on success, so a failed or empty preparation leaves the pending
            // preparation in place.
            pendingConversationPreparation = null
        } else {
            binding.detailFragmentContainer.visibility = View.GONE
            binding.inputFragmentContainer.visibility = View.GONE
            binding.layoutLoadError.visibility = View.VISIBLE
        }
    } catch (exception: CancellationException) {
        // Rethrown so that coroutine cancellation is not logged or shown as a load failure.
        throw exception
    } catch (exception: Exception) {
        TraeLogUtil.w("ConversationActivity", "prepare existing conversation failed", exception)
        binding.detailFragmentContainer.visibility = View.GONE
        binding.inputFragmentContainer.visibility = View.GONE
        binding.layoutLoadError.visibility = View.VISIBLE
    } finally {
        hideLoading()
    }
}
