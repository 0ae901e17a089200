/*
 * Turns an AutomationInputSelection into an immutable AutomationInputPart by copying only the
 * fields that the selection's kind uses and leaving the rest null. fromSelection picks the fields
 * by kind. Image and Attachment selections are routed through attachment, which callers can also
 * use directly and which sets the kind from a flag. The selection's mode is not carried into the
 * part.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationInputPart(
    val id: String,
    val kind: AutomationInputPartKind,
    val displayName: String,
    val command: String? = null,
    val iconUrl: String? = null,
    val tagThemeColor: String? = null,
    val url: String? = null,
    val larkContactResourceType: AutomationLarkContactResourceType? = null,
    val remoteUri: String? = null,
    val fileSize: Long? = null,
    val mimeType: String? = null,
    val attachmentStatus: AutomationAttachmentStatus? = null
) {
    companion object {
        /**
         * The when covers every kind with no else branch, so adding a constant to
         * AutomationInputPartKind fails compilation here until it has its own branch.
         */
        fun fromSelection(selection: AutomationInputSelection): AutomationInputPart =
            when (selection.kind) {
                // When no command is given, Skill and Plugin fall back to the id. For example, id
                // "summarize" with a null command gives command "summarize".
                AutomationInputPartKind.Skill -> AutomationInputPart(
                    id = selection.id,
                    kind = AutomationInputPartKind.Skill,
                    displayName = selection.displayName,
                    command = selection.command ?: selection.id
                )
                AutomationInputPartKind.Plugin -> AutomationInputPart(
                    id = selection.id,
                    kind = AutomationInputPartKind.Plugin,
                    displayName = selection.displayName,
                    command = selection.command ?: selection.id,
                    iconUrl = selection.iconUrl,
                    tagThemeColor = selection.tagThemeColor
                )
                AutomationInputPartKind.LarkDoc -> AutomationInputPart(
                    id = selection.id,
                    kind = AutomationInputPartKind.LarkDoc,
                    displayName = selection.displayName,
                    url = selection.url
                )
                // Throws IllegalArgumentException when the selection has no resource type, so
                // callers must set one for LarkContact selections.
                AutomationInputPartKind.LarkContact -> AutomationInputPart(
                    id = selection.id,
                    kind = AutomationInputPartKind.LarkContact,
                    displayName = selection.displayName,
                    iconUrl = selection.iconUrl,
                    larkContactResourceType = requireNotNull(selection.larkContactResourceType) {
                        "Lark contact selection must declare a resource type"
                    }
                )
                // A selection with no status is treated as Uploading. The image flag keeps the
                // Image kind instead of turning it into Attachment.
                AutomationInputPartKind.Image,
                AutomationInputPartKind.Attachment -> attachment(
                    id = selection.id,
                    displayName = selection.displayName,
                    remoteUri = selection.remoteUri,
                    fileSize = selection.fileSize,
                    mimeType = selection.mimeType,
                    status = selection.attachmentStatus ?: AutomationAttachmentStatus.Uploading,
                    image = selection.kind == AutomationInputPartKind.Image
                )
            }

        /**
         * Returns only the Image or Attachment kind. Status is required, while the other
         * attachment fields default to null.
         */
        fun attachment(
            id: String,
            displayName: String,
            remoteUri: String? = null,
            fileSize: Long? = null,
            mimeType: String? = null,
            status: AutomationAttachmentStatus,
            image: Boolean = false
        ): AutomationInputPart =
            AutomationInputPart(
                id = id,
                kind = if (image) AutomationInputPartKind.Image else AutomationInputPartKind.Attachment,
                displayName = displayName,
                remoteUri = remoteUri,
                fileSize = fileSize,
                mimeType = mimeType,
                attachmentStatus = status
            )
    }
}
