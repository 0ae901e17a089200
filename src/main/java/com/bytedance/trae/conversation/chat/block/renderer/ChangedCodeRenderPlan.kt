/*
 * Holds HTML-preview file diffs apart from the remaining regular changed code, which may be null.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import com.bytedance.trae.im.model.ChangedFileData
import com.bytedance.trae.im.model.FileDiffInfo

data class ChangedCodeRenderPlan(
    val htmlPreviewFiles: List<FileDiffInfo>,
    val regularChangedCodes: ChangedFileData?,
)
