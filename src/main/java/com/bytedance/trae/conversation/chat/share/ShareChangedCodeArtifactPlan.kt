/*
 * Pairs a list of HTML artifacts with optional regular changed-file data, which can be null.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.im.model.ChangedFileData

internal data class ShareChangedCodeArtifactPlan(
    val htmlArtifacts: List<ShareHtmlArtifact>,
    val regularChangedCodes: ChangedFileData?,
)
