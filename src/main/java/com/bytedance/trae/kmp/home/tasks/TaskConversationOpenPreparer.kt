/*
 * A suspending contract that prepares an identified conversation for opening, with an optional
 * automation hint; the result may be null.
 */
package com.bytedance.trae.kmp.home.tasks

interface TaskConversationOpenPreparer {
    suspend fun prepareConversationForOpen(
        identifier: ConversationIdentifier,
        automationHint: AutomationExecutionHint? = null,
    ): TaskConversation?
}
