/*
 * Holds the raw fields of one picked input, tagged with its task mode and kind.
 * AutomationInputPart.fromSelection copies the fields that the kind needs and drops the mode.
 */
package com.bytedance.trae.kmp.home.automation.data

data class AutomationInputSelection(
    val mode: AutomationTaskMode,
    val kind: AutomationInputPartKind,
    val id: String,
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
)
