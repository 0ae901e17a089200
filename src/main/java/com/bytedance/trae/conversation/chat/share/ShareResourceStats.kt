/*
 * Counts the resources in a conversation share, split into hub and local ones, with resourceCount
 * as their sum.
 */
package com.bytedance.trae.conversation.chat.share

internal data class ShareResourceStats(
    val hubResourceCount: Int = 0,
    val localAttachmentCount: Int = 0
) {
    val resourceCount: Int get() = hubResourceCount + localAttachmentCount

    companion object {
        /**
         * Hub-session attachments count once per distinct messageId, so three artifacts plus two
         * hub attachments on one message give 4.
         */
        fun from(
            artifacts: List<LocalConversationShareArtifact>,
            attachments: List<UserAttachmentInfo>
        ): ShareResourceStats = ShareResourceStats(
            hubResourceCount = artifacts.size + attachments
                .asSequence()
                .filter { it.source == AttachmentSource.HUB_SESSION }
                .map { it.messageId }
                .distinct()
                .count(),
            localAttachmentCount = attachments.count { it.source == AttachmentSource.TOS }
        )
    }
}
