/*
 * Adapts a ConversationAttachmentCoordinator into a function from an attachment id to its local
 * preview reference, passing through the coordinator's nullable result unchanged.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.conversation.attachment.ConversationAttachmentCoordinator

internal class CmpAutomationTemplateSheetFormFragmentRenderContentPreviewResolver1_1(
private val coordinator: ConversationAttachmentCoordinator,
) {
/**
 * Bound reference to `coordinator.localPreviewReference`.
 */
operator fun invoke(id: String): String? = coordinator.localPreviewReference(id)
}
