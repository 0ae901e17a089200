/*
 * Splits a turn's changed files into HTML previews and one regular diff. The diff keeps the rest
 * of the changed-code data through copy.
 */
package com.bytedance.trae.conversation.chat.block.renderer

import com.bytedance.trae.im.model.ChangedFileData

/** How a reply's changed code is shown: HTML files as previews, the rest as one diff. */
object ArtifactRenderPlan {
    /** Files the server marks html_render become previews; the others stay changed code (null when none). */
    fun splitChangedCodes(changedCodes: ChangedFileData?): ChangedCodeRenderPlan {
        val files = changedCodes?.fileDiffInfos.orEmpty()
        // A null htmlRender counts as regular. When there are no regular files, the diff part is
        // null rather than an empty copy.
        val (html, regular) = files.partition { it.htmlRender == true }
        return ChangedCodeRenderPlan(
            htmlPreviewFiles = html,
            regularChangedCodes = if (regular.isEmpty()) null else changedCodes?.copy(fileDiffInfos = regular),
        )
    }
}
