/*
 * Pushes upgrade-reminder state to the detail fragment.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.upgrade.UpgradeReminderUiState

/**
 * Upgrade reminder flow collector.
 */
class UpgradeReminderCollector(private val activity: ConversationActivity) {

    suspend operator fun invoke(uiState: UpgradeReminderUiState?) {
        // A null state passes a null conversation id and false for visibility.
        activity.detailFragment?.setUpgradeReminder(
            uiState?.conversationId,
            uiState?.visible == true
        )
    }
}
