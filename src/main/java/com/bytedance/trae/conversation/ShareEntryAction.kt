/*
 * Handles a share-entry tap: enters share-select mode through the view model, tracks success or
 * blocked with details, and may show a toast.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.common.widget.CustomToast
import com.bytedance.trae.conversation.tracker.ShareBlockReason
import com.bytedance.trae.conversation.tracker.ShareEntryResult
import com.bytedance.trae.conversation.tracker.ShareTracker
import com.bytedance.trae.im.model.ParsedChatMessage

class ShareEntryAction(
    private val activity: ConversationActivity,
    private val message: ParsedChatMessage,
) {
  suspend operator fun invoke() {
    val result = activity.viewModel.enterShareSelectMode(message)
    ShareTracker.trackShareEntryClick(
        if (result.entered) ShareEntryResult.SUCCESS else ShareEntryResult.BLOCKED,
        message.messageId,
        result.totalTurns,
        result.context,
        result.blockReason)
    // Blocked entries show a toast unless the reason is WAITING; a null reason still shows it.
    if (!result.entered && result.blockReason != ShareBlockReason.WAITING) {
      CustomToast.showShort(activity, activity.getString(R.string.trae_share_no_turns))
    }
  }
}
